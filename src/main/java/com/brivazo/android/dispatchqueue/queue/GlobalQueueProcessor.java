/*
 * Dispatches Runnables in four priority tiers onto a shared thread pool. execute puts a task in
 * the queue for its tier and wakes a daemon scheduling thread. In run, that thread drains the
 * high, then default, then low queue before touching the background queue, and lets at most one
 * background task run at a time. When nothing is ready it sleeps on a condition until signalled,
 * or for at most five seconds. execute, run and the background wrapper share the lock, the
 * wakeupPending flag and the condition, so a signal sent while the scheduler is busy is not lost.
 */
package com.brivazo.android.dispatchqueue.queue;

import com.brivazo.android.dispatchqueue.system.NamedThreadFactory;
import com.brivazo.android.dispatchqueue.system.SystemProperties;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GlobalQueueProcessor implements Runnable {

    private static GlobalQueueProcessor instance;

    /**
     * Pool ceiling, read from the system property dispatch.max.global.queue.processor.number, with
     * 40 when it is absent or not a valid int.
     */
    private final int maxThreads =
            SystemProperties.getInt("dispatch.max.global.queue.processor.number", 40);

    /**
     * One core thread; extra threads idle out after 10 * 1000 microseconds (10 ms). The fair
     * SynchronousQueue holds no tasks, so a handoff fails once all maxThreads are busy and
     * RequeueRejectedHandler takes over.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(1, maxThreads,
            10 * 1000L, TimeUnit.MICROSECONDS,
            new SynchronousQueue<Runnable>(true), new NamedThreadFactory("Global"),
            new RequeueRejectedHandler());

    private final BlockingQueue<Runnable> highQueue = new LinkedBlockingQueue<Runnable>();
    private final BlockingQueue<Runnable> defaultQueue = new LinkedBlockingQueue<Runnable>();
    private final BlockingQueue<Runnable> lowQueue = new LinkedBlockingQueue<Runnable>();
    private final BlockingQueue<Runnable> backgroundQueue = new LinkedBlockingQueue<Runnable>();

    private final Thread scheduleThread =
            new Thread(this, "Dispatch_Queue_Global_Schedule_Thread");
    /**
     * True while a background task is on the pool; the compareAndSet in run keeps it to one at a
     * time.
     */
    private final AtomicBoolean backgroundRunning = new AtomicBoolean(false);
    private final Lock lock = new ReentrantLock();
    /**
     * Records a wakeup requested while the scheduler was not waiting, so waitForWork returns at
     * once instead of sleeping.
     */
    private final AtomicBoolean wakeupPending = new AtomicBoolean(false);

    private AtomicBoolean stopped = new AtomicBoolean(false);

    private final Condition workAvailable = lock.newCondition();

    /**
     * The scheduling thread starts here; as a daemon it does not keep the JVM alive.
     */
    private GlobalQueueProcessor() {
        scheduleThread.setDaemon(true);
        scheduleThread.start();
    }

    public static GlobalQueueProcessor getInstance() {
        synchronized (GlobalQueueProcessor.class) {
            if (instance == null) {
                instance = new GlobalQueueProcessor();
            }
        }
        return instance;
    }

    public boolean execute(final Runnable runnable,
                           final GlobalQueuePriority queuePriority) {
        // A null priority is a caller error; a null runnable, or a stopped processor, instead just
        // returns false below.
        if (queuePriority == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "queuePriority", "com/brivazo/android/dispatchqueue/queue/GlobalQueueProcessor", "execute"
            ));
        }
        if (runnable != null && !stopped.get()) {
            boolean result = false;
            // The unbounded LinkedBlockingQueues accept every offer unless Integer.MAX_VALUE tasks
            // are already waiting, so result is normally true.
            switch (queuePriority) {
                case HIGH:
                    result = highQueue.offer(runnable);
                    break;
                case DEFAULT:
                    result = defaultQueue.offer(runnable);
                    break;
                case LOW:
                    result = lowQueue.offer(runnable);
                    break;
                case BACK_GROUND:
                    result = backgroundQueue.offer(runnable);
                    break;
            }
            try {
                lock.lock();
                // The flag is set under the lock together with the signal, so a scheduler that is
                // between polling and awaiting still sees the request.
                wakeupPending.set(true);
                workAvailable.signal();
            } finally {
                lock.unlock();
            }
            return result;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        while (true) {
            Runnable task = highQueue.poll();
            // priority tracks which queue the task came from, so a failed hand-off can put it back
            // in the same tier.
            GlobalQueuePriority priority = GlobalQueuePriority.HIGH;
            if (task == null) {
                task = defaultQueue.poll();
                priority = GlobalQueuePriority.DEFAULT;
            }
            if (task == null) {
                task = lowQueue.poll();
                priority = GlobalQueuePriority.LOW;
            }
            if (task != null) {
                try {
                    // When the pool is saturated this blocks inside RequeueRejectedHandler until a
                    // worker takes the task. If that throws, the task is re-queued at its tier, or
                    // dropped if the processor is stopped.
                    executor.execute(task);
                } catch (Exception e) {
                    execute(task, priority);
                }
                continue;
            } else {
                // Background work starts only when the other three queues are empty and no
                // background task is running; the wrapper in executeBackground clears the flag.
                if (backgroundQueue.peek() != null && backgroundRunning.compareAndSet(false, true)) {
                    executeBackground(backgroundQueue.poll());
                    continue;
                }
            }
            try {
                lock.lock();
                // A true result means the processor stopped with every queue empty and the pool
                // has terminated, which ends the loop and the thread.
                if (waitForWork()) {
                    // only stopped
                    break;
                }
            } catch (InterruptedException e) {
                // The interrupt ended the wait early; the loop simply polls the queues again.
                workAvailable.signal();
                continue;
            } finally {
                lock.unlock();
            }
        }
    }

    private boolean waitForWork() throws InterruptedException {
        // Consumes a pending wakeup so the loop rescans the queues instead of waiting.
        if (wakeupPending.compareAndSet(true, false)) {
            return false;
        } else {
            if (stopped.get() && highQueue.isEmpty() &&
                    defaultQueue.isEmpty() && lowQueue.isEmpty() &&
                    backgroundQueue.isEmpty()) {
                // Waits, with no practical time limit, for tasks already on the pool to finish
                // before the loop ends.
                executor.shutdown();
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                return true;
            }
            // The five-second limit makes the loop rescan the queues even if no signal arrives.
            workAvailable.await(5, TimeUnit.SECONDS);
            return false;
        }
    }

    /**
     * Wraps the task so that, however it ends, the background slot is freed and the scheduler is
     * woken to start the next background task or rescan.
     */
    private void executeBackground(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (task != null) {
                        task.run();
                    }
                } finally {
                    backgroundRunning.set(false);
                    try {
                        lock.lock();
                        wakeupPending.set(true);
                        workAvailable.signal();
                    } finally {
                        lock.unlock();
                    }
                }
            }
        });
    }

    /**
     * Instead of rejecting, blocks the submitting thread on put into the pool's SynchronousQueue
     * until a worker is free. After shutdown the task is dropped, and an interrupt while waiting
     * becomes a RejectedExecutionException.
     */
    private static class RequeueRejectedHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {
            if (!executor.isShutdown()) {
                try {
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    throw new RejectedExecutionException();
                }
            }
        }
    }
}
