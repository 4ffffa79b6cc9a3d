/*
 * Turns download requests into DownloadTask objects, attaches one listener to all of them and
 * hands them to the shared NetworkDownloadController on a new background thread, along with the
 * current priority and wifi-only option. When no options were set, it falls back to wifi-only with
 * priority 1001.
 */
package com.brivazo.download.core.request;

import android.content.Context;

import com.brivazo.download.core.BaseDownloader;
import com.brivazo.download.core.DownloadListener2;
import com.brivazo.download.core.DownloadOptions;
import com.brivazo.download.manager.DownloadTask;
import com.brivazo.download.manager.NetworkDownloadController;

import java.util.ArrayList;

/**
 * Create and schedule downloads from downloads collection
 */
public class DownloadScheduler extends BaseDownloader {

    private Context context;

    public DownloadScheduler(Context context) {
        this.context = context;
    }

    public void applyDefaultOptions() {
        options = new DownloadOptions(true, 1001);
    }

    public void setOptions(DownloadOptions option) {
        // A null argument is ignored, and the previous options are kept.
        if (option != null) {
            this.options = option;
        }
    }

    public void download(final DownloadRequest request, final DownloadListener2 mListener) {
        if (request != null) {
            ArrayList<DownloadRequest> list = new ArrayList<>();
            list.add(request);
            download(list, mListener);
        }
    }

    public void download(final ArrayList<DownloadRequest> list, final DownloadListener2 mListener) {
        // toTask drops null entries, and an empty list still starts a thread with an empty task
        // list.
        if (list != null) {
            final ArrayList<DownloadTask> tasks = new ArrayList<>();
            for (DownloadRequest request : list) {
                final DownloadTask task = toTask(request);
                if (task != null) {
                    task.setListener(mListener);
                    tasks.add(task);
                }
            }
            if (options == null) {
                applyDefaultOptions();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // options is read when the thread runs, so a setOptions call made before then
                    // may apply to this batch. The controller receives the tasks list built here,
                    // not the caller's list.
                    NetworkDownloadController.getInstance(context).startDownloads(tasks, options.priority, options.wifiOnly);
                }
            }).start();
        }
    }

    private DownloadTask toTask(DownloadRequest request) {
        DownloadTask task = null;
        if (request != null) {
            task = new DownloadTask(request.getName(), request.getSavePath(), request.getUrl(), request.getMd5());
        }
        return task;
    }

}
