package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's text of a message (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses.
 */
public class TextObject extends BaseMediaObject {
    public String text;
}
