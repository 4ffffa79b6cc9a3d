/*
 * Estimates used device memory as the ActivityManager total minus available bytes, returning 0 if
 * any Throwable occurs.
 */
package com.brivazo.xcore.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class MemoryUtil {

    public static long getUsedMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            long avail = info.availMem;
            long total = 0;
            // totalMem exists only from API 16 on, so on older releases total stays 0 and the
            // result is the negated available memory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                total = info.totalMem;
            }
            return total - avail;
        } catch (Throwable r) {
        }
        return 0;
    }
}
