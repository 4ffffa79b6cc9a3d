package com.brivazo.hdp.bundle.entity;

/**
 * One package in the config server's answer (Gson): where its zip is, its MD5 and its live window
 * (seconds of server time; an offline time of 0 means never). An add-on package holds only the
 * files that changed since the installed version, preVersion, which HDPBundle fills in (-1: none).
 */
public class PostData {
    public long id;
    public long version;
    public long preVersion = -1;
    public boolean isAddOn;
    public String url;
    public String md5;
    public long onlineTimeStamp;
    public long effectiveTimeStamp;
    public long offlineTimeStamp;
}
