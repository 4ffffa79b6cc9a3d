package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's answer of the Weibo app (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses. errCode 0 is done, 1 cancelled, 2 failed.
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
