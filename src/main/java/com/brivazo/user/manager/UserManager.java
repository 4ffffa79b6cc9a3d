package com.brivazo.user.manager;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.mwpsdk.api.EasyRemote;

/**
 * The signed-in user: the session the remote SDK keeps once RemoteLogin reports a login. Before
 * the SDK is set up there is no user.
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance(Context context) {
        return INSTANCE;
    }

    public String getUid() {
        try {
            String uid = EasyRemote.getMState().getUid();
            return uid == null ? "" : uid;
        } catch (IllegalStateException notSetUp) {
            return "";
        }
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUid());
    }

    /** The signed-in user's name, as the session keeps it ("uname"), or "". */
    public String getUserName() {
        return sessionValue("uname");
    }

    /** The signed-in user's profile (name and avatar, "avatar" in the session). */
    public UserData getUserData() {
        return new UserData(getUserName(), sessionValue("avatar"));
    }

    private String sessionValue(String key) {
        try {
            String value = EasyRemote.getMState().getString(key);
            return value == null ? "" : value;
        } catch (IllegalStateException notSetUp) {
            return "";
        }
    }
}
