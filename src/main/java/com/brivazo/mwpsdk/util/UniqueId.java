/*
 * Produces identifiers of the form prefix-sequence from one process-wide atomic counter, so
 * concurrent create calls get distinct numbers; the first id is 1, e.g. req-1.
 */
package com.brivazo.mwpsdk.util;

import java.util.concurrent.atomic.AtomicLong;

public final class UniqueId {

    private static final AtomicLong counter = new AtomicLong();

    private final String prefix;

    private final long sequence;

    public static UniqueId create(String prefix) {
        return new UniqueId(prefix, counter.incrementAndGet());
    }

    private UniqueId(String prefix, long sequence) {
        this.prefix = prefix;
        this.sequence = sequence;
    }

    @Override
    public String toString() {
        return prefix + "-" + sequence;
    }

}
