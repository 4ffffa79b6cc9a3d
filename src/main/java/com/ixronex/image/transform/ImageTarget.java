package com.ixronex.image.transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * The transformation of a WebImageView load with a callback: the image is kept as decoded; its
 * key keeps those loads apart in the memory cache.
 */
public class ImageTarget implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        return source;
    }

    @Override
    public String key() {
        return "ImageTarget";
    }
}
