/*
 * Loads the native ImageBlur library on first use of the class, declares a native routine that
 * works on a bitmap and a pixel array, and scales bitmaps by a divisor, so a scale of 2 halves
 * each side.
 */
package com.brivazo.utils.blur.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {
    static {
        // Runs once when the class is loaded, so the native method below is bound before any call
        // to it.
        com.brivazo.security.LibraryLoader.loadLibrary("ImageBlur");
    }

    /**
     * 强行替换bitmap
     */
    public static native synchronized void replaceBitmap(Bitmap bitmap, int[] pixels, int w, int h, int coreNum, int blurRadius);

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        // Returns the same instance instead of a copy, so callers must not treat the result as a
        // new bitmap they own.
        if (scale == 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // scale works as a divisor: 4 gives a factor of 0.25, so a 400x200 bitmap becomes 100x50,
        // and values below 1 enlarge.
        float _scale = 1f / scale;
        Matrix matrix = new Matrix();
        matrix.postScale(_scale, _scale);
        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return scaleBitmap;
    }
}
