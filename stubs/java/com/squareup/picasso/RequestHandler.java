package com.squareup.picasso;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Picasso fork's RequestHandler (see Callback): opens the bytes of the uris it
 * can handle; the image cache decodes them. Also the decode-size helpers the caches use.
 */
public abstract class RequestHandler {

    /** An opened image: its bytes and where they came from. */
    public static final class Result {
        private final InputStream stream;
        private final Picasso.LoadedFrom loadedFrom;

        public Result(InputStream stream, Picasso.LoadedFrom loadedFrom) {
            this.stream = stream;
            this.loadedFrom = loadedFrom;
        }

        public InputStream getStream() {
            return stream;
        }

        public Picasso.LoadedFrom getLoadedFrom() {
            return loadedFrom;
        }
    }

    public abstract boolean canHandle(Request data);

    public abstract Result load(Request request, int networkPolicy) throws IOException;

    /** How often a failed load is tried again. */
    int getRetryCount() {
        return 0;
    }

    /**
     * Decode options for the request, or null when it asks for no size and no config. With a
     * size, the options first read only the bounds (see calculateInSampleSize).
     */
    public static BitmapFactory.Options createBitmapOptions(Request data) {
        boolean justBounds = data.hasSize();
        if (!justBounds && data.config == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = justBounds;
        if (data.config != null) {
            options.inPreferredConfig = data.config;
        }
        return options;
    }

    public static boolean requiresInSampleSize(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    /**
     * From the bounds read into the options, the largest power of two that keeps the image at
     * least as large as the requested size (a side of 0 follows the other), and switches the
     * options to decode pixels.
     */
    public static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options,
                                             Request request) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        if (width > 0 && height > 0 && (reqWidth > 0 || reqHeight > 0)) {
            while (true) {
                int next = sampleSize * 2;
                boolean wideEnough = reqWidth == 0 || width / next >= reqWidth;
                boolean highEnough = reqHeight == 0 || height / next >= reqHeight;
                if (!(request.centerInside ? wideEnough || highEnough : wideEnough && highEnough)) {
                    break;
                }
                sampleSize = next;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }
}
