/*
 * Base for Queue2 implementations. Every task passes through a wrapper that records the running
 * queue in a thread-local, applies the queue's thread priority and routes throwables to the
 * ThrowableHandlerHolder handler, and then subclasses run it through doExecute or doSubmit.
 * Delayed submissions first wait on the shared DelayScheduler, whose callback hands the wrapped
 * task to doSubmit. FutureDelegate gives callers one Future that forwards to the delay timer until
 * that hand-off and to the queued task after it.
 */
package com.brivazo.android.dispatchqueue;

import android.os.Process;

import com.brivazo.android.dispatchqueue.exception.ThrowableHandlerHolder;
import com.brivazo.android.dispatchqueue.queue.DelayScheduler;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractQueue implements Queue2 {
    /**
     * Static and shared by every queue, but each thread sees only the value set by the wrapped
     * task it is running; Queues.currentQueue reads it.
     */
    protected final static ThreadLocal<Queue2> currentQueue = new ThreadLocal<>();

    protected AtomicReference<QueueState> state = new AtomicReference<>(QueueState.NORMAL);
    private final QueueType queueType;

    protected AbstractQueue(@NotNull QueueType queueType) {
        this.queueType = queueType;
    }

    @Override
    public Queue2 async(@NotNull Runnable block) {
        doExecute(wrapRunnable(block, this));
        return this;
    }

    @Override
    public <T> Future<T> submit(Callable<T> block) {
        return doSubmit(wrapCallable(block, this));
    }

    private <T> Callable<T> wrapCallable(final Callable<T> callable, final Queue2 queue) {
        return new Callable<T>() {
            @Override
            public T call() throws Exception {
                // Set before the task body so code inside it can find its queue through
                // Queues.currentQueue.
                currentQueue.set(queue);
                try {
                    final int priority = getPriority();
                    // Only a value no greater than THREAD_PRIORITY_LOWEST is applied, and any
                    // failure is ignored so that a priority problem never stops the task.
                    if( priority <= Process.THREAD_PRIORITY_LOWEST) {
                        android.os.Process.setThreadPriority(priority);
                    }
                } catch (Throwable t) {
                    // ignore
                }
                try {
                    return callable.call();
                } catch (Throwable t) {
                    // The throwable goes to the global handler and call then returns null rather
                    // than rethrowing; if the handler itself throws, that exception leaves call.
                    ThrowableHandlerHolder.getInstance().getHandler().handle(t);
                } finally {
                    // Cleared in finally so a pooled thread does not report this queue while
                    // running later, unrelated work.
                    currentQueue.remove();
                }
                return null;
            }
        };
    }

    private Runnable wrapRunnable(final Runnable runnable, final Queue2 queue) {
        return new Runnable() {
            @Override
            public void run() {
                currentQueue.set(queue);
                try {
                    final int priority = getPriority();
                    if(priority <= Process.THREAD_PRIORITY_LOWEST) {
                        Process.setThreadPriority(priority);
                    }
                } catch (Throwable t) {
                    // ignore
                }
                try {
                    runnable.run();
                } catch (Throwable throwable) {
                    try {
                        ThrowableHandlerHolder.getInstance().getHandler().handle(throwable);
                    } catch (Exception e) {
                        // run cannot throw checked exceptions, so a checked exception from the
                        // handler is wrapped in a RuntimeException.
                        if (e instanceof RuntimeException) {
                            throw (RuntimeException) e;
                        } else {
                            throw new RuntimeException(e);
                        }
                    }
                } finally {
                    currentQueue.remove();
                }
            }
        };

    }

    @Override
    public <T> Future<T> submit(Callable<T> block, long delay, TimeUnit unit) {
        // The wrapper is built now, but it runs only once the delay ends and doSubmit has queued
        // it.
        return asyncRun(wrapCallable(block, this), delay, unit);
    }

    protected <T> Future<T> asyncRun(@NotNull final Callable<T> block, final long delay, final TimeUnit unit) {
        final FutureDelegate<T> delegate = new FutureDelegate<T>();
        // The timer callback does not run the task itself; it hands the task to doSubmit and then
        // points the delegate at the resulting Future.
        final ScheduledFuture<Future<T>> scheduledFuture = DelayScheduler.getInstance().schedule(new Callable<Future<T>>() {
            @Override
            public Future<T> call() {
                final Future<T> future = doSubmit(block);
                delegate.setFuture(future);
                return future;
            }
        }, delay, unit);
        delegate.setScheduledFuture(scheduledFuture);
        return delegate;
    }

    public abstract int getPriority();

    protected abstract <T> Future<T> doSubmit(Callable<T> block);

    protected abstract void doExecute(Runnable block);

    /**
     * Holds at most one of the two futures at a time, because each setter clears the other; all
     * access to them is synchronized on the delegate.
     */
    private static class FutureDelegate<T> implements Future<T> {
        private Future<T> future;
        private ScheduledFuture<Future<T>> scheduledFuture;

        public void setFuture(Future<T> future) {
            synchronized(this) {
                this.future = future;
                this.scheduledFuture = null;
            }
        }

        public void setScheduledFuture(ScheduledFuture<Future<T>> scheduledFuture) {
            synchronized(this) {
                this.scheduledFuture = scheduledFuture;
                this.future = null;
            }
        }

        private Future currentFuture() {
            synchronized(this) {
                if(future != null) {
                    return future;
                } else if(scheduledFuture != null) {
                    return scheduledFuture;
                }
            }
            return null;
        }

        @NotNull
        private FutureContainer<T> getCurrentFutureContainer() {
            synchronized (this) {
                final FutureContainer<T> container = new FutureContainer<>();
                if (future != null) {
                    container.future = future;
                } else if (scheduledFuture != null) {
                    container.scheduledFuture = scheduledFuture;
                }

                return container;
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Before the hand-off this cancels the delay timer, so doSubmit is never called; after
            // it, this cancels the queued task. With neither future set, it reports success.
            final Future future = currentFuture();
            return future == null || future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            final Future future = currentFuture();
            // With neither future set this reports true, while isDone below reports false.
            return future == null || future.isCancelled();
        }

        @Override
        public boolean isDone() {
            final Future future = currentFuture();
            return future != null && future.isDone();
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            // Both fields are read together under the lock, but the blocking wait happens outside
            // it so that setFuture is not held up.
            final FutureContainer<T> container = getCurrentFutureContainer();
            final Future future = container.future;
            final ScheduledFuture scheduledFuture = container.scheduledFuture;
            if (future != null) {
                return (T) future.get();
            } else if (scheduledFuture != null) {
                // Still in the delay phase: wait first for the timer to produce the queued task's
                // Future, then wait on that.
                return (T) ((Future) scheduledFuture.get()).get();
            } else {
                return null;
            }
        }

        @Override
        public T get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            final FutureContainer<T> container = getCurrentFutureContainer();
            final Future future = container.future;
            final ScheduledFuture scheduledFuture = container.scheduledFuture;
            if (future != null) {
                return (T) future.get(timeout, unit);
            } else if (scheduledFuture != null) {
                final long t = System.currentTimeMillis();
                final Future future2 = (Future) scheduledFuture.get(timeout, unit);
                final long delta = System.currentTimeMillis() - t;
                // The timeout covers both waits: with 500 ms given and 120 ms spent on the timer,
                // the inner get receives the remaining 380 ms.
                final long remain = unit.toMillis(timeout) - delta;
                if (remain > 0) {
                    return (T) future2.get(remain, TimeUnit.MILLISECONDS);
                } else {
                    // No time is left, so this waits zero and succeeds only if the task has
                    // already finished.
                    return (T) future2.get(0, TimeUnit.NANOSECONDS);
                }
            } else {
                return null;
            }
        }

        private static class FutureContainer<T> {
            private Future<T> future;
            private ScheduledFuture<Future<T>> scheduledFuture;
        }
    }
}
