package com.brivazo.componentizationframework.core.tools;

/**
 * Measures a duration in milliseconds.
 */
public class IntervalHelper {
    private long mStart;

    public void start() {
        mStart = System.currentTimeMillis();
    }

    /** Milliseconds since start(). */
    public long end() {
        return System.currentTimeMillis() - mStart;
    }
}
