/*
 * FutureTask meant to be posted on an Android Handler. A successful cancel also removes this
 * task's pending posts from that Handler's message queue, so a cancelled task does not stay queued
 * until its dispatch time.
 */
package com.brivazo.android.dispatchqueue.queue.future;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class HandlerFutureTask<V> extends FutureTask<V> {

    private final Handler handler;

    public HandlerFutureTask(Callable<V> callable, Handler handler) {
        super(callable);
        this.handler = handler;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean result = super.cancel(mayInterruptIfRunning);
        if (result && handler != null) {
            handler.removeCallbacks(this);
        }
        return result;
    }
}
