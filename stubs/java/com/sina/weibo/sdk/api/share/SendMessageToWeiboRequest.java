package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Weibo SDK's request of a single-object message (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses.
 */
public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
