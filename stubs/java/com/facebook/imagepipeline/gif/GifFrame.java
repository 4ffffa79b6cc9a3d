package com.facebook.imagepipeline.gif;

import android.graphics.Bitmap;

/**
 * Stand-in for the early Fresco fork's GifFrame (see
 * com.facebook.common.references.CloseableReference): one decoded frame of a GIF, drawn into a
 * bitmap on request.
 */
public class GifFrame {

    private final Bitmap frame;
    private final int durationMs;

    public GifFrame(Bitmap frame, int durationMs) {
        this.frame = frame;
        this.durationMs = durationMs;
    }

    public int getWidth() {
        return frame.getWidth();
    }

    public int getHeight() {
        return frame.getHeight();
    }

    public int getDurationMs() {
        return durationMs;
    }

    /** Draws the frame, scaled to width x height, into the top left corner of the bitmap. */
    public void renderFrame(int width, int height, Bitmap bitmap) {
        Bitmap source = width == frame.getWidth() && height == frame.getHeight()
                ? frame : Bitmap.createScaledBitmap(frame, width, height, true);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** The stand-in's frames belong to their image, which keeps them for later draws: nothing is freed. */
    public void dispose() {
    }
}
