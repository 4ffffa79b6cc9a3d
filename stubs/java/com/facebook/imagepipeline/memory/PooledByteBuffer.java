package com.facebook.imagepipeline.memory;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;

/**
 * Stand-in for Fresco's PooledByteBuffer (see com.facebook.common.references.CloseableReference):
 * the bytes of an encoded image, held in the Java heap instead of native memory.
 */
public class PooledByteBuffer implements Closeable {

    private byte[] bytes;

    PooledByteBuffer(byte[] bytes) {
        this.bytes = bytes;
    }

    public synchronized int size() {
        ensureValid();
        return bytes.length;
    }

    /** A stream over the bytes; it stays readable while this buffer is open. */
    public synchronized InputStream getStream() {
        ensureValid();
        return new ByteArrayInputStream(bytes);
    }

    public synchronized boolean isClosed() {
        return bytes == null;
    }

    @Override
    public synchronized void close() {
        bytes = null;
    }

    private void ensureValid() {
        if (bytes == null) {
            throw new IllegalStateException("buffer closed");
        }
    }
}
