package com.brivazo.base.utils.social;

/**
 * A user profile as its share card shows it (fans -1: unknown).
 */
public class ShareUserData extends ShareData {
    public String linkUrl;
    public String name;
    public String avatar;
    public String backGround;
    public String certTagImg;
    public String desc;
    public int follow;
    public int fans;
}
