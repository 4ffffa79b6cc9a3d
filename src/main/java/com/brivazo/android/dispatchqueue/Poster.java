/*
 * Declares a single post operation that accepts a Runnable.
 */
package com.brivazo.android.dispatchqueue;

public interface Poster {
    void post(Runnable runnable);
}
