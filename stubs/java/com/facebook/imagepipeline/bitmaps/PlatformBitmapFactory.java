package com.facebook.imagepipeline.bitmaps;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;

/**
 * Stand-in for Fresco's PlatformBitmapFactory (see
 * com.facebook.common.references.CloseableReference). Bitmaps here live in the Java heap and
 * are left to the garbage collector when their last reference closes.
 */
public class PlatformBitmapFactory {

    private static final ResourceReleaser<Bitmap> HEAP = new ResourceReleaser<Bitmap>() {
        @Override
        public void release(Bitmap value) {
        }
    };

    public CloseableReference<Bitmap> createBitmap(int width, int height, Bitmap.Config config) {
        return CloseableReference.of(Bitmap.createBitmap(width, height, config), HEAP);
    }

    /** A reference to a copy of the source bitmap. */
    public CloseableReference<Bitmap> createBitmap(Bitmap source) {
        return CloseableReference.of(source.copy(source.getConfig(), source.isMutable()), HEAP);
    }
}
