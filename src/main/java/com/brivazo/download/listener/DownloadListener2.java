/*
 * Callbacks for a download task: progress against a total, an error with status and message, and
 * completion.
 */
package com.brivazo.download.listener;

import com.brivazo.download.manager.DownloadTask;

public interface DownloadListener2 {
    public void onProgress(DownloadTask task, long progress, long total);

    public void onError(DownloadTask task, int status, String message);

    public void onComplete(DownloadTask task);
}
