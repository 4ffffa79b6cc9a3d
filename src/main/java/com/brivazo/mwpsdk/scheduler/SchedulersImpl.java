/*
 * Hands out two fixed schedulers through one shared instance, whose constructor is private. Each
 * call to mainThread or immediate returns the same object.
 */
package com.brivazo.mwpsdk.scheduler;

import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.mwpsdk.api.Scheduler;
import com.brivazo.mwpsdk.api.Schedulers;

/**
 * mainThread posts to the main queue (inline when already on it); immediate runs in place.
 */
public final class SchedulersImpl implements Schedulers.ISchedulers {

    public static final SchedulersImpl INSTANCE = new SchedulersImpl();

    private final Scheduler main = new Scheduler() {
        @Override
        public void schedule(Runnable runnable) {
            // When run inline, the runnable finishes before schedule returns. From any other
            // thread, schedule returns at once and the runnable runs later on the main queue.
            if (Queues.isOnMainQueue()) {
                runnable.run();
            } else {
                Queues.mainQueue().async(runnable);
            }
        }
    };

    private final Scheduler immediate = new Scheduler() {
        @Override
        public void schedule(Runnable runnable) {
            runnable.run();
        }
    };

    private SchedulersImpl() {
    }

    @Override
    public Scheduler mainThread() {
        return main;
    }

    @Override
    public Scheduler immediate() {
        return immediate;
    }
}
