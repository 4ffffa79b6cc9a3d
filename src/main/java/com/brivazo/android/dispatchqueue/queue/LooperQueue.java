/*
 * Serial queue backed by a Handler on the given Looper: submit and execute both post blocks to
 * that looper's thread, which runs them one at a time in posting order.
 */
package com.brivazo.android.dispatchqueue.queue;

import android.os.Handler;
import android.os.Looper;

import com.brivazo.android.dispatchqueue.AbstractQueue;
import com.brivazo.android.dispatchqueue.QueueType;
import com.brivazo.android.dispatchqueue.queue.future.HandlerFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Serial queue that posts its blocks to a Looper's thread.
 */
public class LooperQueue extends AbstractQueue {

    private final Handler handler;

    public LooperQueue(Looper looper) {
        super(QueueType.SERIAL);
        this.handler = new Handler(looper);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Always 1, matching the single looper thread.
     */
    public int getMaxConcurrency() {
        return 1;
    }

    /**
     * Above THREAD_PRIORITY_LOWEST, so the looper thread keeps its own priority.
     */
    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected <T> Future<T> doSubmit(Callable<T> block) {
        HandlerFutureTask<T> task = new HandlerFutureTask<T>(block, handler);
        handler.post(task);
        return task;
    }

    @Override
    protected void doExecute(Runnable block) {
        // Plain runnables are posted without a future, so an exception they throw surfaces on the
        // looper thread instead of reaching the caller.
        handler.post(block);
    }
}
