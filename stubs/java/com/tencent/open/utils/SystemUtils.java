package com.tencent.open.utils;

import android.content.Context;

/**
 * Stand-in for the QQ open SDK's SystemUtils (not served). As on a device without QQ, the
 * installed QQ version is lower than any version asked for.
 */
public class SystemUtils {

    /** Below 0, 0 or above 0 as the installed QQ's version is lower, the same or higher. */
    public static int compareQQVersion(Context context, String version) {
        return -1;
    }
}
