/*
 * Keeps text values in a private SharedPreferences file; until initPreferences gives it a Context,
 * reads return null, writes are dropped and length is 0. Writes use apply(), which updates the
 * in-memory values at once and saves to disk in the background.
 */
package com.brivazo.xcore.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivazo.jscore.core.JSField;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.jscore.core.JavaObjectWrap;

/**
 * window.localStorage: text values kept in the app's preferences, across pages and starts.
 */
public class StorageImpl extends JavaObjectWrap {
    private static final String PREFS = "xcore_local_storage";
    private SharedPreferences preferences;

    public void initPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @JSMethod
    public String getItem(String key) {
        return preferences == null ? null : preferences.getString(key, null);
    }

    @JSMethod
    public void setItem(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    @JSMethod
    public void removeItem(String key) {
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    @JSMethod
    public void clear() {
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }

    @JSField(field = "length")
    public int getLength() {
        // Counts every key in the preferences file.
        return preferences == null ? 0 : preferences.getAll().size();
    }
}
