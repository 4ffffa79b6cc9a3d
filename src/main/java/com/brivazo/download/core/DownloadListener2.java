package com.brivazo.download.core;

/**
 * Public interface that provide callbacks to notify client state change
 */
public interface DownloadListener2 {

    /**
     * Notify that download task with specific name is complete
     *
     * @param name     Name of download task
     * @param savePath Path where downloaded item saved
     */
	void onDownloadComplete(String name, String savePath);

    /**
     * Notify that download task with specific name has fail
     *
     * @param name Name of download task
     */
	void onDownloadFail(String name, DownloadError e);
    
    /**
     * Notify that download progress has changed
     *
     * @param name    Name of download task
     * @param progress Float value indicating progress
     */
	void onDownloadUpdate(String name, float progress, long current, long total);
}
