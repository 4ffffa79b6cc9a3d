/*
 * Builds DownloadError values whose code marks severity: 1 for a warning, 2 for an error and 3 for
 * a fatal problem, which is also the DownloadError default.
 */
package com.brivazo.download.manager;

import com.brivazo.download.core.DownloadError;

/**
 * create info offering detailed info about current problem
 */
public class DownloadErrorFactory {

    public static DownloadError createWarning(String msg) {
        return new DownloadError(1, msg);
    }

    public static DownloadError createError(String msg) {
        return new DownloadError(2, msg);
    }

    public static DownloadError createFatal(String msg) {
        return new DownloadError(3, msg);
    }

}
