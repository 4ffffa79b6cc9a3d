package com.brivazo.appmate.helper;

import android.net.TrafficStats;
import android.os.Process;

/** The bytes the app has received and sent since initNetwork (TrafficStats of its uid). */
public class FlowHelper {

    private static long startBytes;

    public static void initNetwork() {
        startBytes = totalBytes();
    }

    public static long getFlow() {
        return Math.max(0, totalBytes() - startBytes);
    }

    private static long totalBytes() {
        int uid = Process.myUid();
        return Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
    }
}
