package com.brivazo.base.data.share;

/**
 * What the gateway gives to share an item to WeChat friends: whether the activity is on, and the
 * link, title, text and picture to share.
 */
public class WXShareData {
    private boolean start;
    private String url;
    private String title;
    private String content;
    private String imageUrl;

    public boolean isStart() {
        return start;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
