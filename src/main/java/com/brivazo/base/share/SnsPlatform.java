package com.brivazo.base.share;

/**
 * The share channels: the button id the share sheet uses (type), the target name the share SDK
 * wrapper takes, and the channel value share links carry in their "f" parameter.
 */
public enum SnsPlatform {
    QQ(1, "qq", "1001"),
    WEIXIN(2, "weixinFriend", "1002"),
    QZONE(3, "qzone", "1003"),
    WEIXIN_CIRCLE(4, "weixinFriendQuan", "1004"),
    WEIBO(5, "sinaWB", "1005"),
    FACEBOOK(6, "facebook", "1006"),
    TWITTER(7, "twitter", "1007"),
    PINTEREST(8, "pinterest", "1008"),
    QRCODE(9, "qrcode", "erweima"),
    COPY(98, "copy", "copy"),
    SAVE_LOCAL(99, "save", "save"),
    IM_SHARE(100, "im", "im");

    private final int type;
    private final String target;
    private final String channel;

    SnsPlatform(int type, String target, String channel) {
        this.type = type;
        this.target = target;
        this.channel = channel;
    }

    public int getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public String getChannel() {
        return channel;
    }

    /** The platform of a button id, or null. */
    public static SnsPlatform ofType(int type) {
        for (SnsPlatform platform : values()) {
            if (platform.type == type) {
                return platform;
            }
        }
        return null;
    }
}
