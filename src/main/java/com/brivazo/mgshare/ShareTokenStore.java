/*
 * Saves the uid, access token, refresh token and expiry of a Weibo OAuth token as four entries in
 * one private preferences file, and rebuilds a token from those entries; both directions reach the
 * file through preferences().
 */
package com.brivazo.mgshare;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo sign-in token between shares, in the app's preferences.
 */
public class ShareTokenStore {
    private static final String PREFERENCES_NAME = "share_weibo_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token writes nothing and leaves any earlier token in place.
        if (context == null || token == null) {
            return;
        }
        // All four values go into one edit, so they are applied together; apply() updates memory
        // at once and writes to disk in the background.
        preferences(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /** The stored token; an empty one (not valid) when none was stored. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences preferences = preferences(context);
        // Missing entries read back as empty strings and an expiry of 0, never as null.
        token.setUid(preferences.getString(KEY_UID, ""));
        token.setToken(preferences.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(preferences.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(preferences.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
