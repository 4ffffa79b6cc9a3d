package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's single-object message (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses.
 */
public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
