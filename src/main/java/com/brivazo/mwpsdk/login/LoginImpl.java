package com.brivazo.mwpsdk.login;

import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.api.RemoteLogin;
import com.brivazo.mwpsdk.session.SessionRecorder;

/**
 * Keeps the user and session in the remote's state (sent as mw-uid and mw-sid), then lets the
 * requests that waited for a login go on.
 */
public class LoginImpl extends RemoteLogin {

    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        if (loginInfo == null) {
            return;
        }
        RemoteImpl.getInstance().getMState().putString("mw-uid", loginInfo.userId);
        RemoteImpl.getInstance().getMState().putString("mw-sid", loginInfo.sid);
        SessionRecorder.resumeAll();
    }
}
