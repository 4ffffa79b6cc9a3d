/*
 * Runs CacheTasks on a dedicated looper thread, holding tasks that arrive before the looper exists
 * and posting them once it is ready.
 */
package com.brivazo.houstonsdk;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

class ExtProducerThread extends HandlerThread {

    private Handler handler;
    /**
     * Capacity one, and offer does not block.
     */
    private Queue<CacheTask> pendingTasks = new ArrayBlockingQueue<>(1);

    public ExtProducerThread() {
        super("houston-ext-producer", Thread.NORM_PRIORITY);
    }

    synchronized void enqueue(CacheTask task) {
        if (handler == null) {
            pendingTasks.offer(task);
        } else {
            handler.post(task);
        }
    }

    @Override
    protected synchronized void onLooperPrepared() {
        // Both methods lock the thread object, so a task is either queued before this drain or
        // posted straight to the new handler.
        handler = new Handler(getLooper());
        Iterator<CacheTask> iterator = pendingTasks.iterator();
        CacheTask task;
        while (iterator.hasNext()) {
            task = iterator.next();
            handler.post(task);
            iterator.remove();
        }
    }
}
