package com.brivazo.user.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in user's session, kept in preferences by the sign-in flow. The sign-in service is not
 * part of this app, so a fresh install has no user.
 */
public class UserManager {

    private static UserManager instance;

    private final SharedPreferences preferences;

    private UserManager(Context context) {
        preferences = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context.getApplicationContext());
        }
        return instance;
    }

    public String getUid() {
        return preferences.getString("uid", "");
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUid());
    }
}
