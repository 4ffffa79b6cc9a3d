package com.brivazo.android.awesome.schedulers;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.android.dispatchqueue.queue.GlobalQueuePriority;

import rx.Scheduler;

/**
 * Utility class that offers instances of different RxJava schedulers backed by the Dispatch Queue
 * library.
 */
public class DispatchQueueSchedulers {

    /**
     * Created eagerly when the class loads, so io() and computation() always return the same two
     * scheduler instances.
     */
    private final static DispatchQueueSchedulers INSTANCE = new DispatchQueueSchedulers();

    private final Scheduler ioScheduler;
    private final Scheduler computationScheduler;

    private DispatchQueueSchedulers() {
        // The computation scheduler runs on the global queue at DEFAULT priority.
        this.computationScheduler = fromQueue(Queues.globalQueue(GlobalQueuePriority.DEFAULT));
        // IO work is limited to three threads in a pool queue tagged "RXJAVA-IO".
        this.ioScheduler = fromQueue(Queues.newPoolQueue("RXJAVA-IO", 3));
    }

    /**
     * Creates an RxJava scheduler from a Dispatch Queue
     *
     * @param queue The source Dispatch Queue
     * @return A new RxJava Scheduler
     */
    public static Scheduler fromQueue(Queue2 queue) {
        return new DispatchQueueScheduler(queue);
    }

    /**
     * Backed by a named pool queue with three threads
     *
     * @return An instance of RxJava IO Scheduler
     */
    public static Scheduler io() {
        return INSTANCE.ioScheduler;
    }

    /**
     * Backed by the Global Queue, using the default priority
     *
     * @return An instance of RxJava Computation Scheduler
     */
    public static Scheduler computation() {
        return INSTANCE.computationScheduler;
    }
}
