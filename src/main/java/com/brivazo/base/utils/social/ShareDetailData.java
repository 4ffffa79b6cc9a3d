package com.brivazo.base.utils.social;

/**
 * A lifestyle post as its share card shows it.
 */
public class ShareDetailData extends ShareData {
    public String linkUrl;
    public String content;
    public String userName;
    public String avatarUrl;
    public String imgUrl;
    public int imgWidth;
    public int imgHeight;
    public String miniProgramPath;
}
