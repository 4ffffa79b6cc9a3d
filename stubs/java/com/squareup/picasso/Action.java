/*
 * Holds one request for one target. The target is held weakly, so getTarget may give null once it
 * is collected. Cancel only sets a flag.
 */
package com.squareup.picasso;

import android.graphics.drawable.Drawable;

import com.daltarix.ImageResult;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the Picasso fork's Action (see Callback): one request for one target (held
 * weakly), told when its image is loaded or failed.
 */
abstract class Action<T> {

    final Picasso picasso;
    final Request request;
    final WeakReference<T> target;
    final int memoryPolicy;
    final int networkPolicy;
    final int errorResId;
    final Drawable errorDrawable;
    final String key;
    final Object tag;
    final boolean noFade;
    boolean cancelled;

    Action(Picasso picasso, T target, Request request, int memoryPolicy, int networkPolicy, int errorResId,
           Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.picasso = picasso;
        this.request = request;
        this.target = target == null ? null : new WeakReference<T>(target);
        this.memoryPolicy = memoryPolicy;
        this.networkPolicy = networkPolicy;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        this.tag = tag;
        this.noFade = noFade;
    }

    abstract void complete(ImageResult result, Picasso.LoadedFrom from);

    abstract void error();

    void cancel() {
        cancelled = true;
    }

    T getTarget() {
        return target == null ? null : target.get();
    }
}
