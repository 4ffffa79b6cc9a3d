/*
 * Wraps Bitmap.createBitmap in up to three attempts, requesting garbage collection after each
 * OutOfMemoryError. If all three fail it logs the arguments and returns null, so callers must
 * handle a null result.
 */
package com.brivazo.xcore.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

public class BitmapUtils {
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        for (int retry = 0; retry < 3; retry++) {
            try {
                return Bitmap.createBitmap(source, x, y, width, height, m, filter);
            } catch (OutOfMemoryError outOfMemoryError) {
                Runtime.getRuntime().gc();
            }
        }
        Log.w("xcore", "" + "" + x + "" + y + " width:" + width + " height:" + height + " matrix:" + m);
        return null;
    }
}
