package com.facebook.common.references;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for Fresco's CloseableReference. The app's image caches (com.daltarix) and its Picasso
 * fork call Fresco in the form of an early fork whose members the served Fresco lacks or names
 * otherwise (a three-argument pipeline set-up, ImageFormat's statics, the gif package), and the
 * served pipeline keeps its bytes in native memory that can't be loaded here. So this is a small
 * copy of the members the app calls, in plain Java: a shared, reference-counted value that is
 * released when the last reference closes.
 */
public final class CloseableReference<T> implements Cloneable, Closeable {

    private static final ResourceReleaser<Closeable> CLOSER = new ResourceReleaser<Closeable>() {
        @Override
        public void release(Closeable value) {
            try {
                value.close();
            } catch (IOException ignored) {
            }
        }
    };

    /** The value with its count of open references. */
    private static final class Shared<T> {
        T value;
        int count = 1;
        final ResourceReleaser<T> releaser;

        Shared(T value, ResourceReleaser<T> releaser) {
            this.value = value;
            this.releaser = releaser;
        }
    }

    private final Shared<T> shared;
    private boolean closed;

    private CloseableReference(Shared<T> shared) {
        this.shared = shared;
    }

    /** A new reference to a Closeable value, closed with the last reference; null gives null. */
    @SuppressWarnings("unchecked")
    public static <T extends Closeable> CloseableReference<T> of(T value) {
        return value == null ? null : new CloseableReference<T>(new Shared<T>(value, (ResourceReleaser<T>) CLOSER));
    }

    /** A new reference that hands the value to the releaser with the last reference. */
    public static <T> CloseableReference<T> of(T value, ResourceReleaser<T> releaser) {
        return value == null ? null : new CloseableReference<T>(new Shared<T>(value, releaser));
    }

    public synchronized T get() {
        if (closed) {
            throw new IllegalStateException("reference closed");
        }
        return shared.value;
    }

    /** Another reference to the same value; the value lives until both are closed. */
    @Override
    public CloseableReference<T> clone() {
        synchronized (shared) {
            if (closed || shared.value == null) {
                throw new IllegalStateException("reference closed");
            }
            shared.count++;
        }
        return new CloseableReference<T>(shared);
    }

    public synchronized boolean isValid() {
        return !closed;
    }

    @Override
    public void close() {
        T released = null;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        synchronized (shared) {
            if (--shared.count == 0) {
                released = shared.value;
                shared.value = null;
            }
        }
        if (released != null && shared.releaser != null) {
            shared.releaser.release(released);
        }
    }

    public static void closeSafely(CloseableReference<?> reference) {
        if (reference != null) {
            reference.close();
        }
    }
}
