/*
 * Formats messages with String.format and logs them at info or error level under one fixed tag; a
 * format mismatch throws IllegalFormatException to the caller.
 */
package com.brivazo.videoplayer.control;

import android.util.Log;

public class Logger2 {
    private static final String TAG = "com.brivazo.videoplayer.c.k";

    public static void info(String message, Object... args) {
        Log.i(TAG, formatMessage(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, formatMessage(message, args));
    }

    private static String formatMessage(String message, Object... args) {
        return String.format(message, args);
    }
}
