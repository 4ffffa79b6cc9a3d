/*
 * Cuts the largest centered region of a bitmap that fits a width-to-height ratio, and can recycle
 * the source afterwards.
 */
package com.brivazo.hybrid.util;

import android.graphics.Bitmap;

public class BitmapCropper
{
	public static Bitmap centerCrop(Bitmap source, int ratioWidth, int ratioHeight, boolean recycle)
	{
		if (source == null)
			return null;
		Bitmap out = null;
		int width = source.getWidth(), height = source.getHeight();
		int left = 0, top = 0, w = 0, h = 0;
		if (width > height)
		{
			// The ratio math is integer-only, so a zero ratio throws; for 400x300 at 1:1, fixed is
			// 400, which is taller than 300, so the else branch keeps height 300 and sets left to
			// 50.
			int fixed = width * ratioHeight / ratioWidth;
			if (height > fixed)
			{
				left = 0;
				top = (height - fixed) / 2;
				w = width;
				h = fixed;
			}
			else
			{
				fixed = height * ratioWidth / ratioHeight;
				left = (width - fixed) / 2;
				top = 0;
				w = fixed;
				h = height;
			}
		}
		else
		{
			int fixed = height * ratioHeight / ratioWidth;
			if (width > fixed)
			{
				left = (width - fixed) / 2;
				top = 0;
				w = fixed;
				h = height;
			}
			else
			{
				fixed = width * ratioWidth / ratioHeight;
				left = 0;
				top = (height - fixed) / 2;
				w = width;
				h = fixed;
			}
		}

		out = Bitmap.createBitmap(source, left, top, w, h, null, false);
		// createBitmap may return the source itself when nothing is cut away, and the equality
		// check stops that bitmap from being recycled.
		if (recycle && source != null && !source.equals(out) && !source.isRecycled())
		{
			source.recycle();
		}
		return out;
	}
}
