package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's handlers of the Weibo app's answers (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses.
 */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
