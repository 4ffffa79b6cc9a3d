/*
 * Creates the threads of a dispatch queue, each a daemon so the JVM can exit while they run, named
 * with the factory's name and a per-factory counter.
 */
package com.brivazo.android.dispatchqueue.system;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named "Dispatch_Queue_<name>_<n>".
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet numbers threads 1, 2, 3 and never repeats a number, even when threads
        // are created concurrently.
        Thread thread = new Thread(runnable, "Dispatch_Queue_" + name + "_" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
