package com.squareup.picasso;

import android.graphics.drawable.Drawable;

import com.daltarix.ImageResult;

/**
 * Stand-in for the Picasso fork's TargetAction (see Callback): hands the loaded bitmap to a
 * Target.
 */
final class TargetAction extends Action<Target> {

    TargetAction(Picasso picasso, Target target, Request data, Drawable errorDrawable, String key, Object tag) {
        super(picasso, target, data, 0, 0, 0, errorDrawable, key, tag, false);
    }

    @Override
    void complete(ImageResult result, Picasso.LoadedFrom from) {
        Target target = getTarget();
        if (target != null) {
            // Unlike Picasso, a target that recycles the bitmap here raises no error.
            target.onBitmapLoaded(result.getBitmap(), from);
        }
    }

    @Override
    void error() {
        Target target = getTarget();
        if (target != null) {
            target.onBitmapFailed(errorDrawable);
        }
    }
}
