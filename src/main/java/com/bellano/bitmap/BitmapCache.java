/*
 * Hands out one shared static bitmap until the first lookup finds none; from then on every lookup
 * returns null.
 */
package com.bellano.bitmap;

import android.graphics.Bitmap;

public class BitmapCache {

	private static Bitmap bitmap;

	private static boolean available = true;

	public static Bitmap getBitmap() {
		if (!available) {
			return null;
		} else {
			if (bitmap == null) {
				available = false;
			}
			return bitmap;
		}
	}

}
