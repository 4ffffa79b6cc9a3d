/*
 * Holds ping callbacks until a single outcome is settled by the first call to complete() or
 * fail(). That outcome is either a completion time or a failure, and later calls to either method
 * are ignored. Listeners registered before then are queued and run once the outcome is set, and
 * listeners added afterwards run at once with the stored outcome. All callbacks run on the thread
 * that settles the outcome or registers the listener, outside the object's monitor.
 */
package com.brivazo.mwcs.library;

import com.brivazo.mwcs.library.ClientTransport.PingCallback;
import com.brivazo.mwcs.util.Ticker;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class CallbackQueue {

    private static final Logger logger = Logger.getLogger(CallbackQueue.class.getName());

    private final String name;
    private final Ticker clock;
    /**
     * Set to null once the outcome is settled; from then on done is true, so addListener never
     * touches the list again.
     */
    private List<PingCallback> listeners = new LinkedList<>();

    private boolean done;
    private long completedAt;
    private Throwable failure;

    public CallbackQueue(String name, Ticker clock) {
        this.name = name;
        this.clock = clock;
    }

    public void addListener(PingCallback listener) {
        // The task is built under the lock but run after leaving it, so listener code never
        // executes while this monitor is held.
        Runnable task = null;

        synchronized (this) {
            if (!done) {
                listeners.add(listener);
            } else {
                if (failure != null) {
                    task = failureTask(listener, failure);
                } else {
                    task = completionTask(listener, completedAt);
                }
            }
        }

        if (task != null) {
            task.run();
        }
    }

    public String getName() {
        return name;
    }

    public boolean complete() {
        List<PingCallback> callbacks;
        long completedAt;

        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            // The clock is read in nanoseconds once, and that same value goes to queued listeners
            // and to any listener added later.
            this.completedAt = completedAt = clock.read(TimeUnit.NANOSECONDS);
            callbacks = this.listeners;
            this.listeners = null;
        }

        for (PingCallback callback : callbacks) {
            completionTask(callback, completedAt).run();
        }
        return true;
    }

    public void fail(Throwable failure) {
        List<PingCallback> callbacks;

        synchronized (this) {
            if (done) {
                return;
            }
            this.done = true;
            this.failure = failure;
            callbacks = this.listeners;
            this.listeners = null;
        }

        for (PingCallback callback : callbacks) {
            failureTask(callback, failure).run();
        }
    }

    private static Runnable completionTask(final PingCallback listener, final long completedAt) {
        return new Runnable() {
            @Override
            public void run() {
                listener.onPingAck(completedAt);
            }
        };
    }

    private static Runnable failureTask(final PingCallback listener, final Throwable failure) {
        return new Runnable() {
            @Override
            public void run() {
                listener.onPingFailure(failure);
            }
        };
    }
}
