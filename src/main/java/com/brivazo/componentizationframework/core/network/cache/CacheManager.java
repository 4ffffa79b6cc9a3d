package com.brivazo.componentizationframework.core.network.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.MGInfo;
import com.brivazo.componentizationframework.core.network.api.IResponse;

/**
 * Cached response data by each request's cache key, kept in the "lego_response_cache"
 * preferences; dropped when the app version changes.
 */
public final class CacheManager {

    private static final String KEY_APP_VERSION = "_app_version";

    private static volatile CacheManager instance;

    private final SharedPreferences mPreferences;

    private CacheManager() {
        mPreferences = ApplicationContextGetter.instance().get()
                .getSharedPreferences("lego_response_cache", Context.MODE_PRIVATE);
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /** Drops every cached response when the app version differs from the one they were cached by. */
    public void checkVersion() {
        int version = MGInfo.getVersionCode();
        if (mPreferences.getInt(KEY_APP_VERSION, -1) != version) {
            mPreferences.edit().clear().putInt(KEY_APP_VERSION, version).commit();
        }
    }

    /** Caches a response's data (as JSON) under its request's cache key. */
    public void put(IResponse response) {
        if (response == null || response.getRequest() == null) {
            return;
        }
        String key = response.getRequest().getCacheKey();
        String data = response.getRawBytes();
        if (!TextUtils.isEmpty(key) && data != null) {
            mPreferences.edit().putString(key, data).commit();
        }
    }

    /** The cached data (JSON) for a cache key, or null. */
    public String get(String key) {
        return TextUtils.isEmpty(key) ? null : mPreferences.getString(key, null);
    }
}
