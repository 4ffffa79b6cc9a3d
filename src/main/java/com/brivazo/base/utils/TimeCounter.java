/*
 * Holds a Handler bound to the main looper, created when the class loads, along with enums for 12-
 * or 24-hour mode and time units.
 */
package com.brivazo.base.utils;

import android.os.Handler;
import android.os.Looper;

public class TimeCounter {

    private static Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public enum TimeMode {
        MODE24,
        MODE12
    }

    public enum TimeUnit {
        DAY,
        HOUR,
        MINUTE,
        SECOND
    }
}
