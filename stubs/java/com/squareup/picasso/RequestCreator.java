package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.daltarix.ImageResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Picasso fork's RequestCreator (see Picasso): builds one request and loads it
 * into an ImageView or a Target, or synchronously with get(). An image already in the memory
 * cache is set at once; otherwise the placeholder shows until the load ends, and a failed load
 * shows the error drawable if one was given.
 */
public class RequestCreator {

    private final Picasso picasso;
    private final Uri uri;
    private int targetWidth;
    private int targetHeight;
    private boolean centerCrop;
    private boolean centerInside;
    private boolean deferred;
    private boolean noFade;
    private boolean persistent;
    private Drawable placeholderDrawable;
    private Drawable errorDrawable;
    private Object tag;
    private List<Transformation> transformations;
    private Picasso.Priority priority = Picasso.Priority.NORMAL;

    RequestCreator(Picasso picasso, Uri uri) {
        this.picasso = picasso;
        this.uri = uri;
    }

    public RequestCreator placeholder(Drawable placeholder) {
        placeholderDrawable = placeholder;
        return this;
    }

    /**
     * Picasso rejects a null error drawable; this stub accepts it.
     */
    public RequestCreator error(Drawable error) {
        errorDrawable = error;
        return this;
    }

    public RequestCreator tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Resizes to the target ImageView's size, once it is laid out. */
    public RequestCreator fit() {
        deferred = true;
        return this;
    }

    public RequestCreator resize(int width, int height) {
        if (width < 0 || height < 0 || (width == 0 && height == 0)) {
            throw new IllegalArgumentException("Invalid size " + width + "x" + height);
        }
        targetWidth = width;
        targetHeight = height;
        return this;
    }

    public RequestCreator centerCrop() {
        centerCrop = true;
        return this;
    }

    public RequestCreator centerInside() {
        centerInside = true;
        return this;
    }

    public RequestCreator noFade() {
        noFade = true;
        return this;
    }

    public RequestCreator transform(Transformation transformation) {
        if (transformations == null) {
            transformations = new ArrayList<Transformation>();
        }
        transformations.add(transformation);
        return this;
    }

    public RequestCreator priority(Picasso.Priority priority) {
        this.priority = priority;
        return this;
    }

    /** The fork's switch: keep the image in, and take it from, the cache's persistent store too. */
    public RequestCreator persistent(boolean persistent) {
        this.persistent = persistent;
        return this;
    }

    /**
     * Picasso refuses to build a request with centerCrop but no size, or with both centerCrop and
     * centerInside; this stub passes them on unchecked.
     */
    Request createRequest() {
        return new Request(uri, targetWidth, targetHeight, centerCrop, centerInside, transformations, null,
                priority, persistent);
    }

    /** Loads on the calling thread, which must not be the main thread; null without a uri. */
    public Bitmap get() throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Method call should not happen from the main thread.");
        }
        if (uri == null) {
            return null;
        }
        Request data = createRequest();
        ImageResult result = new BitmapHunter(picasso, data, Utils.createKey(data), picasso.handlerFor(data)).hunt();
        return result.getBitmap();
    }

    /**
     * Picasso throws when fit() is used with a Target; this stub ignores fit() here.
     */
    public void into(Target target) {
        Utils.checkMain();
        if (uri == null) {
            picasso.cancelRequest(target);
            target.onPrepareLoad(placeholderDrawable);
            return;
        }
        Request data = createRequest();
        String key = Utils.createKey(data);
        ImageResult cached = picasso.quickMemoryCacheCheck(key);
        if (cached != null) {
            picasso.cancelRequest(target);
            target.onBitmapLoaded(cached.getBitmap(), Picasso.LoadedFrom.MEMORY);
            return;
        }
        target.onPrepareLoad(placeholderDrawable);
        picasso.enqueueAndSubmit(new TargetAction(picasso, target, data, errorDrawable, key, tag));
    }

    public void into(ImageView target) {
        into(target, null);
    }

    public void into(final ImageView target, final Callback callback) {
        Utils.checkMain();
        if (uri == null) {
            picasso.cancelRequest(target);
            PicassoDrawable.setPlaceholder(target, placeholderDrawable);
            return;
        }
        if (deferred) {
            if (target.getWidth() == 0 || target.getHeight() == 0) {
                PicassoDrawable.setPlaceholder(target, placeholderDrawable);
                target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Unlike Picasso, which keeps listening until the view has a size, this
                        // listener is removed on the first pre-draw, so a view still unsized then
                        // never loads.
                        target.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (target.getWidth() > 0 && target.getHeight() > 0) {
                            into(target, callback);
                        }
                        return true;
                    }
                });
                return;
            }
            // Picasso throws when fit() is combined with resize(); here the measured size simply
            // replaces any earlier one.
            resize(target.getWidth(), target.getHeight());
        }
        Request data = createRequest();
        String key = Utils.createKey(data);
        ImageResult cached = picasso.quickMemoryCacheCheck(key);
        if (cached != null) {
            picasso.cancelRequest(target);
            PicassoDrawable.setBitmap(target, picasso.context, cached, Picasso.LoadedFrom.MEMORY, noFade,
                    picasso.indicatorsEnabled);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        PicassoDrawable.setPlaceholder(target, placeholderDrawable);
        picasso.enqueueAndSubmit(new ImageViewAction(picasso, target, data, 0, 0, 0, errorDrawable, key, tag,
                callback, noFade));
    }
}
