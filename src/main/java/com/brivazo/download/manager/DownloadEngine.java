package com.brivazo.download.manager;

import android.content.Context;

import com.brivazo.download.worker.DownloadWorker;
import com.ixronex.utils.LogUtils;

/**
 * Runs the downloads that NetworkDownloadController hands it: each task becomes a DownloadWorker
 * in the task queue, which runs at most two at once on the background queue. Pausing (wifi lost)
 * parks the wifi-only tasks; resuming (wifi back) starts the parked ones again.
 */
public class DownloadEngine {

    private final Context context;
    private final TaskQueue queue;

    public DownloadEngine(Context context) {
        this.context = context;
        this.queue = new TaskQueue(this);
    }

    public Context getContext() {
        return context;
    }

    public void add(DownloadTaskWrapper task) {
        queue.enqueue(new DownloadWorker(context, task, queue));
    }

    public void pause() {
        queue.requeueWifiTasks();
    }

    public void resume() {
        queue.promoteWaiting();
    }

    /** Told by the queue when nothing is ready or running any more. */
    public void onIdle() {
        LogUtils.logDebug("DownloadEngine", "no download left to run");
    }
}
