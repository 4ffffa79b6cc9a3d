/*
 * Concurrent queue that keeps no threads of its own: every block goes, with this queue's priority,
 * to the shared GlobalQueueProcessor singleton.
 */
package com.brivazo.android.dispatchqueue.queue;

import com.brivazo.android.dispatchqueue.AbstractQueue;
import com.brivazo.android.dispatchqueue.QueueType;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Concurrent queue whose blocks the shared GlobalQueueProcessor runs by priority.
 */
public class GlobalQueue extends AbstractQueue {

    private final GlobalQueuePriority priority;

    public GlobalQueue(GlobalQueuePriority priority) {
        super(QueueType.CONCURRENT);
        this.priority = priority;
    }

    @Override
    public int getPriority() {
        // Reports the Android thread priority of its level, for example HIGH gives
        // THREAD_PRIORITY_MORE_FAVORABLE.
        return priority.getThreadPriority();
    }

    @Override
    protected <T> Future<T> doSubmit(Callable<T> block) {
        // Wrapping in a FutureTask lets submit reuse the execute path and still hand back a future
        // that completes once the block has run.
        FutureTask<T> task = new FutureTask<T>(block);
        doExecute(task);
        return task;
    }

    @Override
    protected void doExecute(Runnable block) {
        GlobalQueueProcessor.getInstance().execute(block, priority);
    }
}
