/*
 * Run on a pool thread, run records the thread's start time with the error monitor and calls hunt.
 * It keeps the result or the exception, clears the time, then tells the dispatcher it is done.
 * hunt looks in the memory cache, then in the persistent store when the request asks for it.
 * Otherwise it opens the bytes with its handler and has the cache decode them. I/O errors are
 * retried up to the handler's retry count, but response and content errors are thrown at once.
 * Resizing and transformations are skipped when the result has no bitmap, and the result is then
 * cached.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.daltarix.ImageCache;
import com.daltarix.ImageResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Picasso fork's BitmapHunter (see Callback): loads one image on a background
 * thread for all the actions that ask for it. It looks in the image cache first, else opens the
 * bytes with its request handler (trying again after an I/O error as often as the handler says),
 * has the cache decode them, resizes and transforms the image, and caches the result.
 */
class BitmapHunter implements Runnable {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    final int sequence = SEQUENCE.incrementAndGet();
    final Picasso picasso;
    final Request data;
    final String key;
    final RequestHandler handler;
    final List<Action> actions = new ArrayList<Action>();
    Future<?> future;
    volatile ImageResult result;
    volatile Picasso.LoadedFrom loadedFrom;
    volatile Exception exception;

    BitmapHunter(Picasso picasso, Request data, String key, RequestHandler handler) {
        this.picasso = picasso;
        this.data = data;
        this.key = key;
        this.handler = handler;
    }

    /** The highest priority of the request and its actions. */
    Picasso.Priority getPriority() {
        Picasso.Priority priority = data.priority;
        for (Action action : actions) {
            if (action.request.priority.ordinal() > priority.ordinal()) {
                priority = action.request.priority;
            }
        }
        return priority;
    }

    boolean isNetwork() {
        return handler instanceof NetworkRequestHandler;
    }

    @Override
    public void run() {
        PicErrorMonitor.getInstance().recordThreadTime(Thread.currentThread(), System.currentTimeMillis());
        try {
            result = hunt();
        } catch (Exception e) {
            exception = e;
        } finally {
            PicErrorMonitor.getInstance().recordThreadTime(Thread.currentThread(), 0);
        }
        picasso.dispatcher.dispatchDone(this);
    }

    ImageResult hunt() throws IOException {
        if (handler == null) {
            throw new IOException("Unrecognized type of request: " + data);
        }
        ImageCache cache = picasso.cache();
        ImageResult image = cache.get(key, data);
        if (image != null) {
            loadedFrom = Picasso.LoadedFrom.MEMORY;
            return image;
        }
        if (data.persistent) {
            image = cache.getPersistent(key, data);
            if (image != null) {
                loadedFrom = Picasso.LoadedFrom.DISK;
                return image;
            }
        }
        for (int attempt = 0; image == null; attempt++) {
            try {
                RequestHandler.Result opened = handler.load(data, 0);
                InputStream in = opened.getStream();
                try {
                    image = cache.decodeStream(data, key, in);
                } finally {
                    Utils.closeQuietly(in);
                }
                loadedFrom = opened.getLoadedFrom();
            } catch (Downloader.ResponseException e) {
                throw e;
            } catch (Downloader.ContentException e) {
                throw e;
            } catch (IOException e) {
                if (attempt >= handler.getRetryCount()) {
                    throw e;
                }
            }
        }
        if (data.hasSize() || !data.transformations.isEmpty()) {
            Bitmap bitmap = image.getBitmap();
            if (bitmap != null) {
                Bitmap transformed = transform(data, bitmap);
                if (transformed != bitmap) {
                    image = cache.wrap(transformed, 0);
                }
            }
        }
        cache.put(key, image);
        return image;
    }

    /** Scales to the requested size (cropped or fitted inside when asked), then transforms. */
    static Bitmap transform(Request data, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (data.hasSize() && width > 0 && height > 0) {
            int targetWidth = data.targetWidth != 0 ? data.targetWidth : width * data.targetHeight / height;
            int targetHeight = data.targetHeight != 0 ? data.targetHeight : height * data.targetWidth / width;
            if (data.centerCrop) {
                float scale = Math.max(targetWidth / (float) width, targetHeight / (float) height);
                int cropWidth = Math.min(width, Math.round(targetWidth / scale));
                int cropHeight = Math.min(height, Math.round(targetHeight / scale));
                Matrix matrix = new Matrix();
                matrix.setScale(targetWidth / (float) cropWidth, targetHeight / (float) cropHeight);
                bitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                        cropWidth, cropHeight, matrix, true);
            } else if (data.centerInside) {
                float scale = Math.min(targetWidth / (float) width, targetHeight / (float) height);
                if (scale < 1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                            Math.max(1, Math.round(height * scale)), true);
                }
            } else if (targetWidth != width || targetHeight != height) {
                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            }
        }
        for (Transformation transformation : data.transformations) {
            Bitmap next = transformation.transform(bitmap);
            if (next == null) {
                throw new IllegalStateException("Transformation " + transformation.key() + " returned null");
            }
            bitmap = next;
        }
        return bitmap;
    }
}
