package com.bellano.config;

/**
 * Actions of the app's local broadcasts.
 */
public final class BroadcastActions {

    private BroadcastActions() {
    }

    public static final class Weixin {

        /** WeChat's sign-in answer: extras "weixin_result" (error code) and "weixin_oauth_code". */
        public static final String AUTH_ACTION = "weixin_auth_action";

        private Weixin() {
        }
    }
}
