/*
 * Creates one process-wide DownloadScheduler on first use; synchronization makes concurrent first
 * calls create just one.
 */
package com.brivazo.download.core;

import android.content.Context;

import com.brivazo.download.core.request.DownloadScheduler;

/**
 * The process's download scheduler, made on first use with the application context.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final DownloadScheduler scheduler;

    private DownloadManager(Context context) {
        scheduler = new DownloadScheduler(context);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context counts, and its application context is kept, so no
            // activity is held.
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public DownloadScheduler getScheduler() {
        return scheduler;
    }
}
