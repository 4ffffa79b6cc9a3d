/*
 * Runs submitted tasks one at a time, in queue order, on a delegate Executor. execute enqueues a
 * task, then schedule hands this object to the delegate only when a compare-and-set moves state
 * from 0 to -1. run drains the queue and then resets state to 0.
 */
package com.brivazo.mwcs.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Execute {@link Runnable} in a serial way.
 */
public final class SerialExecutor implements Runnable, Executor {
  private static final Logger LOGGER =
    Logger.getLogger(SerialExecutor.class.getName());
  private static final AtomicIntegerFieldUpdater<SerialExecutor> STATE_UPDATER =
    AtomicIntegerFieldUpdater.newUpdater(SerialExecutor.class, "state");

  private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
  private final Executor delegate;
  /**
   * 0 - waiting
   * -1 - running
   */
  private volatile int state = 0;


  public SerialExecutor(Executor executor) {
    Preconditions.checkNotNull(executor, "'executor' must not be null.");
    this.delegate = executor;
  }


  @Override
  public void execute(Runnable r) {
    tasks.add(Preconditions.checkNotNull(r, "'r' must not be null."));
    schedule(r);
  }

  private void schedule(Runnable task) {
    // Only the caller that wins this swap submits a drain, so two drains never run at once.
    if (STATE_UPDATER.compareAndSet(this, 0, -1)) {
      boolean success = false;
      try {
        delegate.execute(this);
        success = true;
      } finally {
        // If the delegate rejects the drain, the new task is removed and state is reset, so later
        // calls can schedule again.
        if (!success) {
          if (task != null) {
            tasks.remove(task);
          }
          STATE_UPDATER.set(this, 0);
        }
      }
    }
  }

  @Override
  public void run() {
    try {
      Runnable task;
      while ((task = tasks.poll()) != null) {
        try {
          // A RuntimeException is logged and the loop continues with the next task.
          task.run();
        } catch (RuntimeException e) {
          LOGGER.log(Level.SEVERE, "Exception while executing runnable " + task, e);
        }
      }
    } finally {
      STATE_UPDATER.set(this, 0);
    }
    // A task can be queued after the last poll but before state was reset. Its schedule call would
    // have failed the swap, so this check starts a new drain for it.
    if (!tasks.isEmpty()) {
      schedule(null);
    }
  }
}
