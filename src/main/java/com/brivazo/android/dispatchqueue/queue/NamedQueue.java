package com.brivazo.android.dispatchqueue.queue;

import android.os.Process;

import com.brivazo.android.dispatchqueue.AbstractQueue;
import com.brivazo.android.dispatchqueue.QueueType;
import com.brivazo.android.dispatchqueue.system.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Queue with threads of its own, named after its tag: one thread when serial, a growing pool when
 * concurrent, or a pool of a fixed number of threads.
 */
public class NamedQueue extends AbstractQueue {

    private final ExecutorService executor;

    public NamedQueue(String tag, QueueType queueType) {
        super(queueType);
        NamedThreadFactory factory = new NamedThreadFactory(tag);
        this.executor = queueType == QueueType.SERIAL
                ? Executors.newSingleThreadExecutor(factory)
                : Executors.newCachedThreadPool(factory);
    }

    public NamedQueue(String tag, int threads) {
        super(threads == 1 ? QueueType.SERIAL : QueueType.CONCURRENT);
        this.executor = Executors.newFixedThreadPool(threads, new NamedThreadFactory(tag));
    }

    @Override
    public int getPriority() {
        return Process.THREAD_PRIORITY_DEFAULT;
    }

    @Override
    protected <T> Future<T> doSubmit(Callable<T> block) {
        return executor.submit(block);
    }

    @Override
    protected void doExecute(Runnable block) {
        executor.execute(block);
    }
}
