package com.brivazo.hdp.framework.util;

import android.util.Log;

/**
 * Debug log of the web container.
 */
public class HDPDebug {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
