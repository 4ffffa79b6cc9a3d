package com.brivazo.base.data.share;

/**
 * A short link the gateway made for a long one.
 */
public class MwpShortLinkData {
    private String shortUrl;

    public String getShortUrl() {
        return shortUrl;
    }
}
