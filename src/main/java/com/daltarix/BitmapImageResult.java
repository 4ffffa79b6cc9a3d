/*
 * Wraps one Android Bitmap as an ImageResult, so the main and preview bitmap are the same object
 * and the byte count comes from Picasso's Utils.
 */
package com.daltarix;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.squareup.picasso.Utils;

public class BitmapImageResult implements ImageResult {

    private Bitmap bitmap;
    private Matrix matrix;

    public BitmapImageResult(Bitmap b) {
        bitmap = b;
    }

    @Override
    public boolean isEmpty() {
        return bitmap == null;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void close() {
        // close only drops the reference, while recycle also frees the bitmap's pixel memory;
        // after either one isEmpty reports true.
        bitmap = null;
    }

    @Override
    public Bitmap getPreviewBitmap() {
        return bitmap;
    }

    @Override
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public Object getExtra() {
        return matrix;
    }

    @Override
    public int getByteCount() {
        return Utils.getBitmapBytes(bitmap);
    }
}
