/*
 * Shifts the local millisecond clock by a stored offset in seconds to estimate server time.
 */
package com.ixronex.utils;

public class ServerTime {

    /**
     * In seconds.
     */
    private static long offsetSeconds = 0;

    public static void setOffset(long offset) {
        offsetSeconds = offset;
    }

    public static long getServerTime() {
        return System.currentTimeMillis() + offsetSeconds * 1000;
    }
}
