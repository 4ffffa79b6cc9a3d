package com.facebook.imagepipeline.image;

import java.io.Closeable;

/**
 * Stand-in for Fresco's CloseableImage (see com.facebook.common.references.CloseableReference):
 * a decoded image that frees its pixels when closed.
 */
public abstract class CloseableImage implements Closeable {

    public abstract int getSizeInBytes();

    public abstract boolean isClosed();

    @Override
    public abstract void close();
}
