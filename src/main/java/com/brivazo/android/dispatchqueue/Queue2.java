package com.brivazo.android.dispatchqueue;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Basic interface for our custom implementation of Dispatch Queues.
 *
 */
public interface Queue2 {

    /**
     * AbstractQueue's async returns this same queue, allowing calls to be chained.
     */
    Queue2 async(Runnable block);

    <T> Future<T> submit(Callable<T> block);

    <T> Future<T> submit(Callable<T> block, long delay, TimeUnit unit);
}
