package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's error (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses.
 */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
