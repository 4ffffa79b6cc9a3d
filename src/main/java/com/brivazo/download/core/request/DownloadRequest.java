/*
 * Record of one requested download (URL, task name, save location and MD5), read by the scheduler
 * to build a DownloadTask.
 */
package com.brivazo.download.core.request;

import android.text.TextUtils;

/**
 * Holds minimum meta information needed to perform a download task
 */
public class DownloadRequest {

    private String url;
    private String name;
    private String savePath;
    private String md5;

    /**
     * The unikey argument becomes the name.
     */
    public DownloadRequest(String url, String unikey, String savepath, String md5) {
        super();
        this.url = url;
        this.name = unikey;
        this.savePath = savepath;
        this.md5 = md5;
    }

    public String getUrl() {
        // Null or empty is replaced by "" and stored, so this getter and the other getters never
        // return null.
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        return url;
    }

    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        return name;
    }

    public String getSavePath() {
        if (TextUtils.isEmpty(savePath)) {
            savePath = "";
        }
        return savePath;
    }

    public String getMd5() {
        if (TextUtils.isEmpty(md5)) {
            md5 = "";
        }
        return md5;
    }

}
