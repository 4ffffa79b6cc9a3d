/*
 * Pairs a task's DownloadInfo and DownloadPolicy with its listener for the download engine.
 * Priority and the wifi-only flag are read from the policy, with fallbacks when no policy is
 * attached.
 */
package com.brivazo.download.manager;

import com.brivazo.download.core.DownloadListener2;

/**
 * Bundles download info, policy and listener of one task
 */
public class DownloadTaskWrapper implements Comparable {

    private DownloadInfo info;
    private DownloadPolicy policy;
    private DownloadListener2 listener;

    @Override
    public int compareTo(Object another) {
        // Because of the cast, comparing against any other type throws ClassCastException.
        return compareByPriority((DownloadTaskWrapper) another);
    }

    public DownloadTaskWrapper(DownloadInfo info, DownloadPolicy policy, DownloadListener2 listener) {
        this.info = info;
        this.policy = policy;
        this.listener = listener;
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public int getPriority() {
        if (policy != null) {
            return policy.priority;
        } else {
            // This is the same fallback priority the scheduler uses in its default options.
            return 1001;
        }
    }

    public boolean isWifiOnly() {
        if (policy != null) {
            return policy.wifiOnly;
        } else {
            // Without a policy, the task is not limited to wifi.
            return false;
        }
    }

    public int compareByPriority(DownloadTaskWrapper another) {
        return 0;
    }
}
