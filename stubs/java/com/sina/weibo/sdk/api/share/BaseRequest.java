package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's request to the Weibo app (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses.
 */
public abstract class BaseRequest {
    public String transaction;
}
