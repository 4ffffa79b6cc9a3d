package com.facebook.common.references;

/**
 * Stand-in for Fresco's ResourceReleaser (Fresco, com.facebook.fresco, in the form of the early
 * fork this app was built on; see CloseableReference): frees a value once no reference holds it.
 */
public interface ResourceReleaser<T> {
    void release(T value);
}
