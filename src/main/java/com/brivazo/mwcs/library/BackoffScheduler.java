/*
 * Runs retry loops on a single shared scheduler thread. `schedule` builds a fresh exponential
 * backoff policy and wraps it with the caller's callback in a `ScheduledBackoffTask`, then starts
 * the task right away. Each time the task fires, the callback gets the task as a
 * `BackoffTaskListener`. The callback must call `onStart` to be run again after the next backoff,
 * or `onDone` to finish. The returned `Future` lets callers cancel the loop or wait for it to end.
 */
package com.brivazo.mwcs.library;

import com.brivazo.android.dispatchqueue.system.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Global Backoff scheduler
 */
public class BackoffScheduler {

    /**
     * One worker thread runs every task of every caller, so a slow `onTask` delays all other
     * pending backoff callbacks.
     */
    private final ScheduledThreadPoolExecutor executor =
            new ScheduledThreadPoolExecutor(1,
                                new NamedThreadFactory("Global-Backoff"));

    /**
     * The holder class creates the instance on first use, and every caller shares it.
     */
    public static BackoffScheduler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Every duration is converted to milliseconds first. For example, SECONDS with delay 5, base 1
     * and max 30 gives a first run after 5000 ms, a policy starting at 1000 ms and a cap of 30000
     * ms.
     */
    public Future<?> schedule(BackoffCallback callback,
                              long delay,
                              long baseBackoff,
                              long maxBackoff,
                              TimeUnit timeUnit) {
        // Each call gets its own policy, so separate loops never share backoff progress. The cast
        // requires the factory to return an `ExponentialBackoffPolicy`.
        ExponentialBackoffPolicy policy = (ExponentialBackoffPolicy) ExponentialBackoffPolicy.FACTORY.newBackoffPolicy();
        policy.setMaxBackoff(timeUnit.toMillis(maxBackoff));
        policy.setInitialBackoff(timeUnit.toMillis(baseBackoff));

        ScheduledBackoffTask task = new ScheduledBackoffTask(executor,
                                                             timeUnit.toMillis(delay),
                                                             policy,
                                                             callback);
        // The first `onStart` uses the initial delay, not the policy, so the first run comes after
        // exactly `delay`.
        task.onStart();
        return task;
    }

    private static final class Holder {
        private static BackoffScheduler INSTANCE = new BackoffScheduler();
    }

    /**
     * The callback drives the task's life cycle; `lock` guards `done`, `cancelled`,
     * `scheduledFuture` and the condition that wakes waiters in `get`.
     */
    private static class ScheduledBackoffTask implements BackoffTaskListener, Callable, Future {
        private final Lock lock = new ReentrantLock();
        private final Condition doneCondition = lock.newCondition();
        private final long initialDelay;
        private final ScheduledThreadPoolExecutor executor;
        private final BackoffPolicy backoffPolicy;
        private boolean started;
        private boolean cancelled;
        private boolean done;
        private ScheduledFuture scheduledFuture;
        private BackoffCallback callback;

        ScheduledBackoffTask(ScheduledThreadPoolExecutor executor,
                             long initialDelay,
                             BackoffPolicy backoffPolicy,
                             BackoffCallback callback) {
            this.executor = executor;
            this.backoffPolicy = backoffPolicy;
            this.callback = callback;
            this.initialDelay = initialDelay;
        }

        @Override
        public void onStart() {
            // Once done or cancelled, further restart requests are ignored.
            if(isDone()) {
                return;
            }

            long delay;
            if(!started) {
                delay = initialDelay;
                started = true;
            } else {
                delay = backoffPolicy.nextBackoff();
            }

            lock.lock();
            try {
                // This checks `done` again under the lock because `cancel` may have run since the
                // unlocked check; without it, a cancelled task could be rescheduled.
                if(done) {
                    return;
                }
                scheduledFuture = executor.schedule(this, delay, TimeUnit.MILLISECONDS);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onDone() {
            try {
                lock.lock();
                markDone();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Callers must hold `lock`. Clearing `callback` turns a run that is already queued into a
         * no-op, and `signalAll` releases every thread blocked in `get`.
         */
        private void markDone() {
            done = true;
            callback = null;
            scheduledFuture = null;
            doneCondition.signalAll();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            try {
                lock.lock();
                cancelled = true;
                if(scheduledFuture!=null) {
                    scheduledFuture.cancel(mayInterruptIfRunning);
                }
                markDone();
            } finally {
                lock.unlock();
            }

            return true;
        }

        @Override
        public boolean isCancelled() {
            try {
                lock.lock();
                return cancelled;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean isDone() {
            try {
                lock.lock();
                return done;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public Object get() throws InterruptedException {
            try {
                lock.lock();
                if(done) {
                    return null;
                }
                while(!done) {
                    doneCondition.await();
                }
            } finally {
                lock.unlock();
            }

            return null;
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException {
            try {
                lock.lock();
                if(done) {
                    return null;
                }
                doneCondition.await(timeout, unit);
            } finally {
                lock.unlock();
            }

            return null;
        }

        @Override
        public Object call() {
            if(callback!=null) {
                callback.onTask(this);
            }
            return null;
        }
    }

    public interface BackoffTaskListener {
        void onStart();
        void onDone();
    }

    public interface BackoffCallback {
        void onTask(BackoffTaskListener listener);
    }
}
