/*
 * Loads Bitmaps through Picasso for callers that want a callback instead of an ImageView. The
 * public request methods all funnel into requestResizedBitmapWithOptions. That method first
 * rewrites the URI with ImageCalculateUtils.calculateImageInfo (Adapt type). It then wraps the
 * callback in a BitmapTarget, records the target in a static map and starts the Picasso request.
 * The target reports success or failure to the callback and then removes its own map entry. Empty
 * URIs and load setup errors reach the callback as onFailed. A null Uri returns without any
 * callback.
 */
package com.ixronex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.ixronex.image.PictSelStra.ImageCalculateUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ImageRequestUtils {
    /**
     * Created lazily on the first resized request. Picasso holds Targets only weakly, so this map
     * keeps each BitmapTarget strongly reachable until onBitmapLoaded or onBitmapFailed removes
     * it.
     */
    private static HashMap<String, Target> pendingRequests;

    public static interface LoadCallback {
        void onSuccess(Bitmap bitmap);
        void onFailed();
    }

    /**
     * Its key is its toString, the URI plus the callback plus a per-instance number, so each
     * request keeps its own entry in the map.
     */
    public static class BitmapTarget implements Target {
        private static final AtomicLong nextId = new AtomicLong();
        private final long id = nextId.getAndIncrement();
        LoadCallback callback;
        private Uri uri = Uri.parse("");

        public BitmapTarget(Uri uri, LoadCallback callback) {
            this.uri = uri;
            this.callback = callback;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (callback != null) {
                callback.onSuccess(bitmap);
            }

            // Removes by the same toString key used at insertion. The id suffix keeps two requests
            // for the same URI and callback from sharing a key.
            pendingRequests.remove(this.toString());
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            if (callback != null) {
                callback.onFailed();
            }
            pendingRequests.remove(this.toString());
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }

        @Override
        public String toString() {
            return uri.toString() + " " + callback + " " + id;
        }
    }

    /**
     * Equivalent to requestBitmapWithOptions with unlimit false. For example, requestBitmap(ctx,
     * "", cb) calls cb.onFailed() at once and starts no request.
     */
    public static void requestBitmap(Context context, String uri, LoadCallback callback) {
        requestBitmapWithOptions(context, uri, callback, false);
    }

    /**
     * An empty uri reports onFailed. Parse and load exceptions are printed and reported through
     * onFailed.
     */
    public static void requestBitmapWithOptions(Context context, String uri, LoadCallback callback, boolean unlimit) {
        if (TextUtils.isEmpty(uri)) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        try {
            requestBitmapForUriWithOptions(context, Uri.parse(uri), callback, unlimit);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    public static void requestBitmapForUri(Context context, Uri uri, LoadCallback callback) {
        requestBitmapForUriWithOptions(context, uri, callback, false);
    }

    public static void requestBitmapForUriWithOptions(Context context, Uri uri, LoadCallback callback, boolean unlimit) {
        requestResizedBitmapWithOptions(context, uri, false, 0, 0, callback, unlimit);
    }

    public static void requestResizedBitmap(Context context, Uri uri, boolean useLayoutSize, int w, int h, LoadCallback callback) {
        requestResizedBitmapWithOptions(context, uri, useLayoutSize, w, h, callback, false);
    }

    /**
     * The w and h values feed the URL calculation in every case, but the Picasso resize happens
     * only when useLayoutSize is true and both are non-zero. For example, w=100 and h=0 rewrites
     * the URL but loads it at its own size.
     */
    public static void requestResizedBitmapWithOptions(Context context, Uri uri, boolean useLayoutSize, int w, int h, LoadCallback callback, boolean unlimit) {
        if (uri == null) {
            return;
        }

        if (TextUtils.isEmpty(uri.toString())) {
            if (callback != null) {
                callback.onFailed();
            }

            return;
        }

        if (pendingRequests == null) {
            pendingRequests = new HashMap<String, Target>();
        }

        ImageCalculateUtils.ImageResult result;

        if (uri != null) {
            ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "ImageRequestUtis.requestBitmap before getUrlMatchResult: " + uri.toString());
        }
        // The request is made for the calculated URL, not the caller's URI. Both the target's key
        // and the Picasso load use result.getUrl().
        result = ImageCalculateUtils.calculateImageInfo(context, uri.toString(), w, h, ImageCalculateUtils.ImageCodeType.Adapt, unlimit);
        if (uri != null) {
            ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "ImageRequestUtis.requestBitmap after getUrlMatchResult: " + uri.toString());
        }

        // The target is stored before into() is called, so it is already held when Picasso takes
        // it.
        Target target = new BitmapTarget(Uri.parse(result.getUrl()), callback);
        pendingRequests.put(target.toString(), target);

        RequestCreator request = Picasso.with(context).load(result.getUrl());

        if (useLayoutSize && w != 0 && h !=0) {
            request.resize(w, h);
        }

        if (uri != null) {
            ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "ImageRequestUtis.requestBitmap before RequestCreator.into: " + result.getUrl());
        }
        request.into(target);
    }
}
