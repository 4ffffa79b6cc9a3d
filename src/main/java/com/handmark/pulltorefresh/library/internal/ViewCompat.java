/*
 * Picks an API 16 View method or an older equivalent at run time, either to post a runnable for
 * the next animation frame or to set a background drawable. The newer calls sit in a nested class
 * marked for that API level, so they are reached only on devices that have them.
 */
package com.handmark.pulltorefresh.library.internal;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewCompat {

	public static void postOnAnimationCompat(View v, Runnable r) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Api16Impl.postOnAnimation(v, r);
		} else {
			// Below API 16 a 16 ms delay stands in for one frame at about 60 fps.
			v.postDelayed(r, 16);
		}
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundCompat(View v, Drawable d) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Api16Impl.setBackground(v, d);
		} else {
			v.setBackgroundDrawable(d);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static class Api16Impl {
		public static void postOnAnimation(View v, Runnable r) {
			v.postOnAnimation(r);
		}

		public static void setBackground(View v, Drawable d) {
			v.setBackground(d);
		}
	}
}
