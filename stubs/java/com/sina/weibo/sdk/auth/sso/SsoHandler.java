package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's sign-in through the Weibo app (com.sina.weibo.sdk, not served on Maven Central), with the
 * members the app uses. As on a device without the app, a sign-in fails at once with the SDK's error.
 */
public class SsoHandler {
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
        }
    }

    /** The Weibo app's answer to a sign-in; none comes without the app. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
