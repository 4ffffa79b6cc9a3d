/*
 * Holds its own clone of a counted Fresco reference to a decoded image, static or animated, and
 * exposes it through ImageResult. close and recycle both release that clone, and getExtra returns
 * the reference itself.
 */
package com.daltarix;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.gif.GifFrame;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.squareup.picasso.PooledBitmaps;

public class FrescoImageResult implements ImageResult {

    private CloseableReference<CloseableImage> reference;

    public FrescoImageResult() {
    }

    /**
     * Keeps imageReference.clone() rather than the argument itself, so the caller releases its own
     * reference independently.
     */
    public FrescoImageResult(CloseableReference<CloseableImage> imageReference) {
        reference = imageReference.clone();
    }

    /**
     * Clones like the constructor; whatever reference was held before is replaced.
     */
    public void setReference(CloseableReference<CloseableImage> imageReference) {
        reference = imageReference.clone();
    }

    public CloseableReference getReference() {
        return reference;
    }

    @Override
    public boolean isEmpty() {
        return reference == null;
    }

    /**
     * For a static image this returns the bitmap held by the reference, not a copy. For an
     * animated image it renders frame 0 into a new pooled ARGB_8888 bitmap, so a 100x80 frame
     * takes 32,000 bytes, and then disposes the frame. An invalid reference or any other image
     * kind gives null.
     */
    @Override
    public Bitmap getBitmap() {
        if (reference.isValid() && reference.get() instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) reference.get();
            return closeableStaticBitmap.getUnderlyingBitmap();
        }

        if (reference.isValid() && reference.get() instanceof CloseableAnimatedImage) {
            CloseableAnimatedImage closeableAnimatedImage = (CloseableAnimatedImage) reference.get();
            GifFrame gifFrame = (GifFrame) closeableAnimatedImage.getImage().getFrame(0);
            Bitmap bitmap = PooledBitmaps.createPooledBitmap(gifFrame.getWidth(), gifFrame.getHeight(),
                    Bitmap.Config.ARGB_8888);
            gifFrame.renderFrame(gifFrame.getWidth(), gifFrame.getHeight(), bitmap);
            gifFrame.dispose();
            return bitmap;
        }
        return null;
    }

    @Override
    public void close() {
        CloseableReference.closeSafely(reference);
    }

    @Override
    public Bitmap getPreviewBitmap() {
        return getBitmap();
    }

    @Override
    public void recycle() {
        close();

    }

    @Override
    public Object getExtra() {
        return reference;
    }

    /**
     * Reports the decoded image's own size in bytes, and 0 when no reference was ever set.
     */
    @Override
    public int getByteCount() {
        if (reference != null) {
            return reference.get().getSizeInBytes();
        }
        return 0;
    }
}
