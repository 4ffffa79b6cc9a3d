package com.brivazo.download.core;

/**
 * Wrapper that holds options to control and manage downloads.
 */
public abstract class BaseDownloader {

    /**
     * Null until a subclass assigns it; DownloadScheduler fills in defaults on first download if
     * nothing was set.
     */
    protected DownloadOptions options;

}
