package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message of text and image (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
