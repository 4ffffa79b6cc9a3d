package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * Stand-in for the Picasso fork's Transformation (see Callback): changes a decoded bitmap; its key
 * is part of the cache key of every request that uses it.
 */
public interface Transformation {
    Bitmap transform(Bitmap source);

    String key();
}
