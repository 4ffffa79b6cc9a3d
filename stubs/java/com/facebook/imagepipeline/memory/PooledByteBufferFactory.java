package com.facebook.imagepipeline.memory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Fresco's PooledByteBufferFactory (see
 * com.facebook.common.references.CloseableReference): copies a stream into a new buffer.
 */
public class PooledByteBufferFactory {

    PooledByteBufferFactory() {
    }

    /** Reads the stream to its end; the expected size only presizes the copy. */
    public PooledByteBuffer newByteBuffer(InputStream in, int initialCapacity) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(initialCapacity, 32));
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        return new PooledByteBuffer(out.toByteArray());
    }
}
