package com.brivazo.appmate.helper;

import android.os.Debug;

/** The memory the app uses now, in bytes: its Java heap in use and its native heap. */
public class MemoryHelper {

    public long getMemUsage() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory() + Debug.getNativeHeapAllocatedSize();
    }
}
