package com.facebook.imagepipeline.animated.base;

import com.facebook.imagepipeline.gif.GifFrame;

import java.util.List;

/**
 * Stand-in for the early Fresco fork's AnimatedImage (see
 * com.facebook.common.references.CloseableReference): the frames of a decoded animated image.
 */
public class AnimatedImage {

    private final List<GifFrame> frames;

    public AnimatedImage(List<GifFrame> frames) {
        this.frames = frames;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public GifFrame getFrame(int index) {
        return frames.get(index);
    }

    public int getSizeInBytes() {
        int size = 0;
        for (GifFrame frame : frames) {
            size += frame.getWidth() * frame.getHeight() * 4;
        }
        return size;
    }
}
