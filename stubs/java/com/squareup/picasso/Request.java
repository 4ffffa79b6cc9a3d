package com.squareup.picasso;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Picasso fork's Request (see Callback): what one load asks for.
 */
public final class Request {

    public final Uri uri;
    public final int targetWidth;
    public final int targetHeight;
    public final boolean centerCrop;
    public final boolean centerInside;
    public final List<Transformation> transformations;
    public final Bitmap.Config config;
    public final Picasso.Priority priority;
    /** The decoded image may also be kept in and taken from the cache's persistent store. */
    public final boolean persistent;

    Request(Uri uri, int targetWidth, int targetHeight, boolean centerCrop, boolean centerInside,
            List<Transformation> transformations, Bitmap.Config config, Picasso.Priority priority,
            boolean persistent) {
        this.uri = uri;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.centerCrop = centerCrop;
        this.centerInside = centerInside;
        // With no transformations this gives an empty list, where Picasso's Request keeps null;
        // Utils.createKey loops over it without a null check.
        this.transformations = transformations == null
                ? Collections.<Transformation>emptyList() : Collections.unmodifiableList(transformations);
        this.config = config;
        this.priority = priority;
        this.persistent = persistent;
    }

    public boolean hasSize() {
        return targetWidth != 0 || targetHeight != 0;
    }

    @Override
    public String toString() {
        return "Request{" + uri + (hasSize() ? " " + targetWidth + "x" + targetHeight : "") + "}";
    }
}
