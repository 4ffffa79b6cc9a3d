package com.brivazo.download.core;

import android.text.TextUtils;

/**
 * when err occurs during download,this object offers some info
 */
public class DownloadError {

    /**
     * Defaults to 3, the same code DownloadErrorFactory uses for fatal errors.
     */
    public int code = 3;
    public String message = "";

    public DownloadError(int err, String msg) {
        super();
        this.code = err;
        // Null or empty msg leaves message as "", so message is never null.
        if (!TextUtils.isEmpty(msg)) {
            this.message = msg;
        }
    }

}
