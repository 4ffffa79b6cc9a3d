package com.facebook.imagepipeline.cache;

/**
 * Stand-in for Fresco's ValueDescriptor (see com.facebook.common.references.CloseableReference).
 */
public interface ValueDescriptor<V> {
    int getSizeInBytes(V value);
}
