package com.brivazo.android.dispatchqueue.queue;

import android.os.Process;

/**
 * Priorities of the global queue, each with the thread priority its blocks run at.
 */
public enum GlobalQueuePriority {
    BACK_GROUND(Process.THREAD_PRIORITY_BACKGROUND),
    LOW(Process.THREAD_PRIORITY_LESS_FAVORABLE),
    DEFAULT(Process.THREAD_PRIORITY_DEFAULT),
    HIGH(Process.THREAD_PRIORITY_MORE_FAVORABLE);

    private final int threadPriority;

    GlobalQueuePriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public int getThreadPriority() {
        return threadPriority;
    }
}
