package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;

/**
 * Stand-in for Fresco's CloseableStaticBitmap (see
 * com.facebook.common.references.CloseableReference): one decoded bitmap with its rotation.
 */
public class CloseableStaticBitmap extends CloseableImage {

    private CloseableReference<Bitmap> bitmapReference;
    private final Bitmap bitmap;
    private final int rotationAngle;

    /** Keeps its own reference to the bitmap; the caller's stays the caller's to close. */
    public CloseableStaticBitmap(CloseableReference<Bitmap> bitmapReference, QualityInfo qualityInfo,
                                 int rotationAngle) {
        this.bitmapReference = bitmapReference.clone();
        this.bitmap = this.bitmapReference.get();
        this.rotationAngle = rotationAngle;
    }

    public Bitmap getUnderlyingBitmap() {
        return bitmap;
    }

    @Override
    public int getSizeInBytes() {
        return bitmap.getAllocationByteCount();
    }

    @Override
    public synchronized boolean isClosed() {
        return bitmapReference == null;
    }

    @Override
    public synchronized void close() {
        CloseableReference.closeSafely(bitmapReference);
        bitmapReference = null;
    }
}
