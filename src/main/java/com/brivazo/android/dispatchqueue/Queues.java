/*
 * Static factories for the Queue2 kinds, plus a lookup of the queue the calling thread belongs to,
 * which the other helpers build on.
 */
package com.brivazo.android.dispatchqueue;

import android.os.Looper;

import com.brivazo.android.dispatchqueue.serial.SerialExecutor;
import com.brivazo.android.dispatchqueue.queue.GlobalQueue;
import com.brivazo.android.dispatchqueue.queue.GlobalQueuePriority;
import com.brivazo.android.dispatchqueue.queue.LooperQueue;
import com.brivazo.android.dispatchqueue.queue.MainQueue;
import com.brivazo.android.dispatchqueue.queue.NamedQueue;

public final class Queues {

    public static Queue2 globalQueue(GlobalQueuePriority priority) {
        return new GlobalQueue(priority);
    }

    public static Queue2 newQueue(String tag, QueueType queueType) {
        return new NamedQueue(tag, queueType);
    }

    public static Queue2 newPoolQueue(String tag, int threads) {
        return new NamedQueue(tag, threads);
    }

    public static Queue2 fromLooper(Looper looper) {
        return new LooperQueue(looper);
    }

    public static Queue2 mainQueue() {
        return MainQueue.getInstance();
    }

    /**
     * Checks first the thread-local set by a running wrapped task, then the thread's Looper: the
     * main Looper maps to mainQueue(), another Looper to a new LooperQueue, and no Looper to null.
     */
    public static Queue2 currentQueue() {
        final Queue2 queue = AbstractQueue.currentQueue.get();
        if (queue != null) {
            return queue;
        }

        try {
            Looper myLooper = Looper.myLooper();
            if (myLooper == null) {
                return null;
            }

            if (myLooper.equals(Looper.getMainLooper())) {
                return mainQueue();
            } else {
                return fromLooper(myLooper);
            }
        } catch (Throwable t) {
            return null;
        }
    }

    public static Queue2 currentOrMainQueue() {
        Queue2 queue = currentQueue();
        if (queue == null) {
            queue = mainQueue();
        }

        return queue;
    }

    /**
     * True when the current queue is the main queue or a LooperQueue whose Handler runs on the
     * main Looper; a thread with no queue gives false.
     */
    public static boolean isOnMainQueue() {
        Queue2 queue = currentQueue();
        if (queue == null) {
            return false;
        } else if (mainQueue().equals(queue)) {
            return true;
        } else if (queue instanceof LooperQueue) {
            LooperQueue looperQueue = (LooperQueue) queue;
            return Looper.getMainLooper().equals(looperQueue.getHandler().getLooper());
        } else {
            return false;
        }
    }

    public static Poster newPoster() {
        return new SerialExecutor();
    }
}
