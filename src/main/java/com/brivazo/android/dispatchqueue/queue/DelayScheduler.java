/*
 * Lazily created singleton that runs delayed Callables on a ScheduledThreadPoolExecutor with a
 * core size of one. Every scheduled task therefore runs one after another on a single thread, made
 * by NamedThreadFactory with "Global-Delay", and a long task pushes back those due after it.
 */
package com.brivazo.android.dispatchqueue.queue;

import com.brivazo.android.dispatchqueue.system.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DelayScheduler {

    private static DelayScheduler instance;

    private final ScheduledThreadPoolExecutor executor =
            new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("Global-Delay"));

    public static DelayScheduler getInstance() {
        synchronized (DelayScheduler.class) {
            if (null == instance) {
                instance = new DelayScheduler();
            }
        }
        return instance;
    }

    /**
     * Returns the executor's ScheduledFuture, which the caller can cancel or block on for the
     * Callable's result.
     */
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit timeUnit) {
        return executor.schedule(callable, delay, timeUnit);
    }
}
