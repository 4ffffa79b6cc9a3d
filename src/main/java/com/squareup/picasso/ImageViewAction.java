/*
 * Binds one image request to an ImageView. On completion it draws the result through
 * PicassoDrawable, and on error it shows the configured error image. In both cases it fires the
 * optional Callback and logs the uri prefix to ImageTracker. Completion also bumps the success
 * counter that PicErrorMonitor samples on each tick.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixronex.image.BitmapUtils;
import com.ixronex.image.ImageTracker;
import com.daltarix.ImageResult;

class ImageViewAction extends Action<ImageView> {

    Callback callback;

    ImageViewAction(Picasso picasso, ImageView imageView, Request data, int memoryPolicy, int networkPolicy,
                    int errorResId, Drawable errorDrawable, String key, Object tag, Callback callback, boolean noFade) {
        super(picasso, imageView, data, memoryPolicy, networkPolicy, errorResId, errorDrawable, key, tag, noFade);
        this.callback = callback;
    }

    @Override
    public void complete(ImageResult result, Picasso.LoadedFrom from) {
        // A null result is treated as a programming error and aborts with the action's description
        // rather than leaving the view untouched.
        if (result == null) {
            throw new AssertionError(
                    String.format("Attempted to complete action with no result!\n%s", this));
        }

        ImageView target = this.target.get();
        // With no view the method returns before counting a success, so neither the monitor nor
        // the callback hears about this request.
        if (target == null) {
            return;
        }
        Context context = picasso.context;
        boolean debugging = picasso.indicatorsEnabled;
        PicErrorMonitor.getInstance().onRequestSuccess();
        PicassoDrawable.setBitmap(target, context, result, from, this.noFade, debugging);

        if (callback != null) {
            callback.onSuccess();
        }
        if (request.uri != null) {
            ImageTracker.addLog(BitmapUtils.getUriPrefix(request.uri), Thread.currentThread().getName(),
                    "ImageViewAction.complete");
        }
    }

    @Override
    public void error() {
        ImageView target = this.target.get();
        if (target == null) {
            return;
        }
        // A resource id wins over a drawable. With neither set, the view keeps whatever it already
        // shows, but the callback still fires.
        if (errorResId != 0) {
            target.setImageResource(errorResId);
        } else if (errorDrawable != null) {
            target.setImageDrawable(errorDrawable);
        }

        if (callback != null) {
            callback.onError();
        }
        if (request.uri != null) {
            ImageTracker.addLog(BitmapUtils.getUriPrefix(request.uri), Thread.currentThread().getName(),
                    "ImageViewAction.error");
        }
    }

    @Override
    void cancel() {
        super.cancel();
        // Dropping the callback means a later complete or error on this action reports nothing to
        // the caller.
        if (callback != null) {
            callback = null;
        }
        if (request.uri != null) {
            ImageTracker.addLog(BitmapUtils.getUriPrefix(request.uri), Thread.currentThread().getName(),
                    "ImageViewAction.cancel");
        }
    }
}
