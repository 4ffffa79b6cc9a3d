package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's media object of a message: the link it opens and its description (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses.
 */
public abstract class BaseMediaObject {
    public String actionUrl;
    public String description;
}
