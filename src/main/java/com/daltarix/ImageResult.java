/*
 * Common handle for a decoded image, whether a plain bitmap or a counted Fresco reference, with
 * size reporting and release methods.
 */
package com.daltarix;

import android.graphics.Bitmap;

public interface ImageResult {
    boolean isEmpty();

    Bitmap getBitmap();

    void close();

    Bitmap getPreviewBitmap();

    void recycle();

    Object getExtra();

    int getByteCount();
}
