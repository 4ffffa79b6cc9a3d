package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Picasso fork's Target (see Callback for why the core is a stand-in): receives a
 * loaded bitmap instead of an ImageView. Picasso holds it weakly.
 */
public interface Target {
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeHolderDrawable);
}
