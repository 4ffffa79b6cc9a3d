package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's error of a share (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses.
 */
public class WeiboShareException extends WeiboException {
    public WeiboShareException(String message) {
        super(message);
    }
}
