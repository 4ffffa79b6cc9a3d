/*
 * Holds one decoded animated image until closed; closing only drops the reference.
 */
package com.facebook.imagepipeline.image;

import com.facebook.imagepipeline.animated.base.AnimatedImage;

/**
 * Stand-in for the early Fresco fork's CloseableAnimatedImage (see
 * com.facebook.common.references.CloseableReference): a decoded animated image.
 */
public class CloseableAnimatedImage extends CloseableImage {

    private AnimatedImage image;

    public CloseableAnimatedImage(AnimatedImage image) {
        this.image = image;
    }

    public synchronized AnimatedImage getImage() {
        return image;
    }

    @Override
    public synchronized int getSizeInBytes() {
        return image == null ? 0 : image.getSizeInBytes();
    }

    @Override
    public synchronized boolean isClosed() {
        return image == null;
    }

    @Override
    public synchronized void close() {
        image = null;
    }
}
