/*
 * Hands out one shared instance whose methods each fetch the SharedPreferences file from the
 * current Application and read or write one key. An absent key reads as "", 0 or the given
 * default, and after remove a key reads as its default again.
 */
package com.ixronex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one SharedPreferences file. The put*2 methods write
 * synchronously and report success; the others write in the background.
 */
public class MGPreferenceManager {

    private static final String FILE_NAME = "mgj_preference";

    private static final MGPreferenceManager INSTANCE = new MGPreferenceManager();

    public static MGPreferenceManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        // Fetched on every call rather than stored, so the instance can be created before an
        // Application exists.
        return ApplicationContextGetter.instance().get().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences().getString(key, "");
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once, so a getter called right after sees the new
        // value before the disk write finishes.
        preferences().edit().putString(key, value).apply();
    }

    public boolean putString2(String key, String value) {
        // commit blocks until the write is done and returns whether it succeeded.
        return preferences().edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public boolean putBoolean2(String key, boolean value) {
        return preferences().edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
