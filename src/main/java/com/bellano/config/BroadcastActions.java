package com.bellano.config;

/**
 * Local broadcast actions the app sends between its screens.
 */
public final class BroadcastActions {

    public static final class Weixin {
        /** A WeChat sign-in answered (extras weixin_result, weixin_oauth_code). */
        public static final String AUTH_ACTION = "com.selbevio.app.action.WEIXIN_AUTH";
    }
}
