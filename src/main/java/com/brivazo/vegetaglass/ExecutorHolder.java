/*
 * Lazily creates one process-wide single-thread executor whose worker thread drops itself to
 * background priority before it runs tasks. Double-checked locking on the volatile field makes
 * concurrent first callers share one instance.
 */
package com.brivazo.vegetaglass;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ExecutorHolder {
  private static volatile ExecutorService executor;

  public static ExecutorService getExecutor() {
    if (executor == null) {
      synchronized (ExecutorHolder.class) {
        if (executor == null) {
          executor = Executors.newSingleThreadExecutor(new PriorityThreadFactory());
        }
      }
    }
    return executor;
  }

  static class PriorityThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
      return new PriorityThread(r);
    }
  }

  private static class PriorityThread extends Thread {
    public PriorityThread(Runnable r) {
      super(r);
    }

    @Override
    public void run() {
      // Process.setThreadPriority applies to the calling thread, so it has to run inside the new
      // thread rather than in the factory.
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      super.run();
    }
  }
}
