/*
 * Owns the pipeline's two threads. A HandlerThread named MGAnalytics_Ctrl handles messages: 512
 * records an event through AnalyticsManager.recordEvent, 513 hands a batch to
 * EventUploader.upload, and 514 calls EventUploader.reset. A single-worker executor runs
 * EventRouter work (routing, flushing, applying results) one task at a time, so those router calls
 * all share one thread. Both threads start when the singleton is first used.
 */
package com.brivazo.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class TaskDispatcher {

    private Handler handler;
    private HandlerThread handlerThread;

    ExecutorService executor;
    ArrayBlockingQueue<Runnable> taskQueue;

    private TaskDispatcher() {
        init();
    }

    public static TaskDispatcher getInstance() {
        return DispatcherHolder.INSTANCE;
    }

    void init() {
        handlerThread = new HandlerThread("MGAnalytics_Ctrl", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new DispatchHandler(handlerThread.getLooper());

        // The queue holds 300 tasks; when it is full, submissions are discarded by the empty
        // rejection handler instead of throwing.
        taskQueue = new ArrayBlockingQueue<Runnable>(300);
        RejectedExecutionHandler rejectedExecutionHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r,
                                          ThreadPoolExecutor executor) {
                ;
            }
        };
        // One core and one maximum thread give strict FIFO execution of routing tasks.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                taskQueue, new LocalThreadFactory(), rejectedExecutionHandler);
    }

    void submitEvent(final AnalyticsEvent event) {
        // New events are dropped once more than 250 tasks wait, leaving room in the 300-slot queue
        // for flush and result tasks.
        int left = taskQueue.size();
        if (left > 250) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                EventRouter.getInstance().route(event);
            }
        });
    }

    /**
     * There is no backlog check here; when the queue is full the task is silently discarded.
     */
    void submitRoute(final int minCount, final int batchSize) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                EventRouter.getInstance().flush(minCount, batchSize);
            }
        });
    }

    /**
     * The result is applied on the executor thread, after any routing already queued.
     */
    void notifyBatchResult(final int type, final boolean result, final int hash) {
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    EventRouter.getInstance().onResult(type, result, hash);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void postEvent(AnalyticsEvent event) {
        // Message 512 moves recording off the caller's thread; recordEvent then submits routing to
        // the executor.
        Message msg = handler.obtainMessage(512, event);
        handler.sendMessage(msg);
    }

    void postBatch(EventRouter.Batch batch) {
        Message msg = handler.obtainMessage(513, batch);
        handler.sendMessage(msg);
    }

    static class DispatchHandler extends Handler {

        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 512:
                    AnalyticsManager.getInstance().recordEvent((AnalyticsEvent) msg.obj);
                    break;
                case 513:
                    EventUploader.getInstance().upload((EventRouter.Batch) msg.obj);
                    break;
                case 514:
                    EventUploader.getInstance().reset();
                    break;
                default:
                    break;
            }
        }
    }

    private static class LocalThread extends Thread {
        public LocalThread(Runnable runnable) {
            super(runnable);
            // The worker is non-daemon, and since core threads do not time out here it lives as
            // long as the process.
            setDaemon(false);
            setName("MGAnalytics_Local");
        }

        @Override
        public void run() {
            // Priority is set inside run because Process.setThreadPriority applies to the calling
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }

    private static class LocalThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            return new LocalThread(r);
        }
    }

    private final static class DispatcherHolder {
        private final static TaskDispatcher INSTANCE = new TaskDispatcher();
    }

}
