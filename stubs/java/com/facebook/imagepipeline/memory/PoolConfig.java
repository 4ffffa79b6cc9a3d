package com.facebook.imagepipeline.memory;

/**
 * Stand-in for Fresco's PoolConfig (see com.facebook.common.references.CloseableReference). The
 * buffers here live in the Java heap, so a configuration has no settings.
 */
public class PoolConfig {

    private PoolConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public PoolConfig build() {
            return new PoolConfig();
        }
    }
}
