package com.facebook.imagepipeline.image;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.memory.PooledByteBuffer;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Stand-in for Fresco's EncodedImage (see com.facebook.common.references.CloseableReference): the
 * encoded bytes of an image with the sample size to decode it at.
 */
public class EncodedImage implements Closeable {

    private CloseableReference<PooledByteBuffer> bufferReference;
    private int sampleSize = 1;

    /** Keeps its own reference to the bytes. */
    public EncodedImage(CloseableReference<PooledByteBuffer> bufferReference) {
        this.bufferReference = bufferReference.clone();
    }

    public synchronized InputStream getInputStream() {
        return bufferReference.get().getStream();
    }

    public synchronized int getSize() {
        return bufferReference == null ? -1 : bufferReference.get().size();
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    @Override
    public synchronized void close() {
        CloseableReference.closeSafely(bufferReference);
        bufferReference = null;
    }

    public static void closeSafely(EncodedImage image) {
        if (image != null) {
            image.close();
        }
    }
}
