package com.facebook.imagepipeline.memory;

/**
 * Stand-in for Fresco's PoolFactory (see com.facebook.common.references.CloseableReference).
 */
public class PoolFactory {

    private final PooledByteBufferFactory byteBufferFactory = new PooledByteBufferFactory();

    /**
     * The config is ignored here.
     */
    public PoolFactory(PoolConfig config) {
    }

    public PooledByteBufferFactory getPooledByteBufferFactory() {
        return byteBufferFactory;
    }
}
