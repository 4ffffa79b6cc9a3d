/*
 * Supplies the shared Gson instance and two dispatch queues that MceHttpClient uses: the global
 * default-priority queue for parsing replies and the main queue for delivering callbacks.
 */
package com.brivazo.mce_sdk_android.core;

import com.ixronex.utils.AppGlobals;
import com.google.gson.Gson;
import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.android.dispatchqueue.queue.GlobalQueuePriority;

public class MceExecutors {
    private static Queue2 queue = null;
    private static Queue2 priorityQueue = null;

    /**
     * Delegates to AppGlobals on every call; no Gson is kept here.
     */
    public static Gson getGson() {
        return AppGlobals.getGson();
    }

    /**
     * Both queues are created lazily on first use. getQueue locks on Queue2.class and
     * getPriorityQueue on MceExecutors.class, so the two never contend.
     */
    public static Queue2 getQueue() {
        if (queue == null) {
            synchronized (Queue2.class) {
                if (queue == null) {
                    queue = Queues.mainQueue();
                }
            }
        }
        return queue;
    }

    public static Queue2 getPriorityQueue() {
        if (priorityQueue == null) {
            synchronized (MceExecutors.class) {
                if (priorityQueue == null) {
                    priorityQueue = Queues.globalQueue(GlobalQueuePriority.DEFAULT);
                }
            }
        }
        return priorityQueue;
    }
}
