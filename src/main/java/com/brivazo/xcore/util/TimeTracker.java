/*
 * Stores the current wall-clock millisecond time per tag in a static map; a repeated tag
 * overwrites its earlier time.
 */
package com.brivazo.xcore.util;

import java.util.HashMap;
import java.util.Map;

public class TimeTracker {
    private static Map<String, Long> timestamps = new HashMap<String, Long>();

    public static void recordTime(String tag) {
        timestamps.put(tag, System.currentTimeMillis());
    }
}
