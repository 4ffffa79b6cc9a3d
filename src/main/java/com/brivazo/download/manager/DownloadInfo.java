/*
 * Carries a task's name, save path, MD5, URL and group into the download engine, and its getters
 * substitute and store "" for null or empty strings.
 */
package com.brivazo.download.manager;

import android.text.TextUtils;

/**
 * Info needs to carry over from download requester to downloader
 *
 */
public class DownloadInfo {

    private String savePath;
    private String md5;
    private String url;
    private int group;
    private String name;

    /**
     * The argument order is key, savePath, md5, url, unlike DownloadTask, whose constructors take
     * url before md5.
     */
    public DownloadInfo(String key, String savePath, String md5, String url, int group) {
        this.name = key;
        this.savePath = savePath;
        this.url = url;
        this.md5 = md5;
        // group is stored but has no getter in this class.
        this.group = group;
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

    public String getUrl() {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        return url;
    }


}
