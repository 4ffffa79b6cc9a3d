package com.squareup.picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daltarix.ImageResult;

/**
 * Stand-in for the Picasso fork's ImageDrawable (see Callback): a PicassoDrawable over an
 * ImageResult, shown at once. The caches free the images they drop, so releasing only lets go
 * of the result.
 */
public class ImageDrawable extends PicassoDrawable {

    private ImageResult result;

    public ImageDrawable(Context context, ImageResult result, Drawable placeholder, Picasso.LoadedFrom loadedFrom,
                         boolean noFade, boolean debugging) {
        super(context, result.getBitmap(), loadedFrom, debugging);
        this.result = result;
    }

    public void release() {
        result = null;
    }
}
