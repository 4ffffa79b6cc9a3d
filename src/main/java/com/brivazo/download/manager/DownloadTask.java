/*
 * Describes one download (name, save path, URL, MD5, group, priority) plus the listener that
 * receives its callbacks. It can be written to a Parcel, but only name, save path and priority
 * travel that way.
 */
package com.brivazo.download.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivazo.download.core.DownloadListener2;

/**
 * Parcelable description of a single download task
 */
public class DownloadTask implements Parcelable {

    private String savePath;
    private String name;
    private String md5;
    private int priority;

    private DownloadListener2 listener;
    private int group = 0;// use 0 as default
    private String url;// download completion is notified with url

    public DownloadTask(String unikey, String savePath, String url, String md5) {
        // Group and priority both default to 0.
        this(unikey, savePath, url, md5, 0, 0);
    }

    public DownloadTask(String key, String savePath, String url, String md5, int group, int priority) {
        this.name = key;
        this.savePath = savePath;
        this.group = group;
        this.md5 = md5;
        this.priority = priority;
        this.url = url;
    }

    /**
     * Reads fields in the order writeToParcel writes them. url, md5 and listener stay null and
     * group stays 0, so getUrl and getMd5 on a parceled copy return "". A null Parcel leaves every
     * field unset.
     */
    public DownloadTask(Parcel p) {
        if (p != null) {
            name = p.readString();
            savePath = p.readString();
            priority = p.readInt();
        }
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    public String getUrl() {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        return url;
    }

    /**
     * Unlike getUrl and getMd5, this getter and getSavePath can return null.
     */
    public String getName() {
        return name;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getPriority() {
        return priority;
    }

    public String getMd5() {
        if (TextUtils.isEmpty(md5)) {
            md5 = "";
        }
        return md5;
    }

    public int getGroup() {
        return group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: string, string, int.
        dest.writeString(name);
        dest.writeString(savePath);
        dest.writeInt(priority);
    }

    /**
     * Required by the Parcelable contract to rebuild single tasks and arrays of them.
     */
    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {

        @Override
        public DownloadTask createFromParcel(Parcel source) {
            return new DownloadTask(source);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }

    };

}
