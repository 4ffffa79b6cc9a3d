package com.brivazo.user.manager;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.mwpsdk.api.EasyRemote;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user: the session the remote SDK keeps once RemoteLogin reports a login. Before
 * the SDK is set up there is no user.
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    /** The hosts of the app's web pages (the app screen's default page and its shortcuts). */
    private static final String[] WEB_DOMAINS = {"h5.app.example", "www.shop.example", "m.shop.example"};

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

    /**
     * The session as the web pages' cookies, "uid" and "sid", for each of the app's web hosts;
     * none while nobody is signed in.
     */
    public Map<String, List<String>> getCookies() {
        Map<String, List<String>> cookies = new HashMap<>();
        if (isLoggedIn()) {
            List<String> session = Arrays.asList("uid=" + getUid(), "sid=" + EasyRemote.getMState().getSid());
            for (String domain : WEB_DOMAINS) {
                cookies.put(domain, session);
            }
        }
        return cookies;
    }
}
