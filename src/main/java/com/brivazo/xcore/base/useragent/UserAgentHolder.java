package com.brivazo.xcore.base.useragent;

/**
 * The user agent one page sends.
 */
public class UserAgentHolder {
    private volatile String userAgent;

    public String get() {
        return userAgent;
    }

    public void set(String userAgent) {
        this.userAgent = userAgent;
    }
}
