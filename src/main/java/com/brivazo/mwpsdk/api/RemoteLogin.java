package com.brivazo.mwpsdk.api;

/**
 * The login state the remote signs requests with, and the app's listener it asks to refresh an
 * expired session.
 */
public abstract class RemoteLogin {

    private static volatile RemoteLogin remoteLogin;
    private static volatile IRemoteLoginListener loginListener;

    public static RemoteLogin get() {
        return remoteLogin;
    }

    public static void setRemoteLogin(RemoteLogin login) {
        remoteLogin = login;
    }

    public static IRemoteLoginListener getRemoteLoginListener() {
        return loginListener;
    }

    public static void setRemoteLoginListener(IRemoteLoginListener listener) {
        loginListener = listener;
    }

    /**
     * Stores the user and session; requests waiting for a login go on with them.
     */
    public abstract void onLoginSuccess(LoginInfo loginInfo);

    public static class LoginInfo {
        public final String userId;
        public final String sid;

        public LoginInfo(String userId, String sid) {
            this.userId = userId;
            this.sid = sid;
        }
    }

    public interface IRemoteLoginListener {
        /** Asked to refresh the session after the gateway answered FAIL_BIZ_SESSION_INVALID. */
        void callSignRefresh();

        boolean isLogin();
    }
}
