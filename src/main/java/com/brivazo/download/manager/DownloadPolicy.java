package com.brivazo.download.manager;

/**
 * Auxiliary to indicate the policy of each download task
 */
public class DownloadPolicy {

    /**
     * if this download can be done only via wifi
     */
    public boolean wifiOnly;
    /**
     * Copied from DownloadOptions for each task; TaskQueue reads wifiOnly to park tasks while wifi
     * is down.
     */
    public int priority;

    public DownloadPolicy(boolean wifiOnLy, int priority) {
        super();
        this.wifiOnly = wifiOnLy;
        this.priority = priority;
    }

}
