/*
 * Contract shared by the Fresco- and Picasso-backed caches: decode a stream or wrap a bitmap into
 * an ImageResult, store and look up results by key, and report entry count and size.
 */
package com.daltarix;

import android.graphics.Bitmap;

import com.squareup.picasso.Request;

import java.io.IOException;
import java.io.InputStream;

public interface ImageCache {
    ImageResult get(String key, Request data);

    void put(String key, ImageResult imageResult);

    ImageResult wrap(Bitmap bitmap, int exifOrientation);

    ImageResult decodeStream(Request data, String key, InputStream stream) throws IOException;

    int getCount();

    int getSize();

    void clear();

    /**
     * A second lookup tier; the Picasso-backed implementation always returns null here.
     */
    ImageResult getPersistent(String key, Request data);
}
