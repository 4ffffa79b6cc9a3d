/*
 * Builds a checkbox for a debug settings screen that shows and changes the remote's log level
 * directly, without storing anything in shared preferences.
 */
package com.brivazo.mwpsdk.debug.prefs;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.api.RemoteLogLevel;
import com.brivazo.mwpsdk.debug.PreferenceProvider;

/**
 * Verbose SDK logs: on logs at DEBUG, off keeps only warnings.
 */
public class LogDebugPreferences implements PreferenceProvider {

    @Override
    public Preference createPreference(Context context, PreferenceManager prefManager) {
        CheckBoxPreference preference = new CheckBoxPreference(context);
        preference.setKey("mwp_debug_log");
        preference.setTitle("Verbose logs");
        preference.setPersistent(false);
        // Because nothing is persisted, the box is seeded from the remote's current state each
        // time it is created.
        preference.setChecked(RemoteImpl.getInstance().isLogEnable());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Any value other than Boolean.TRUE, including null, selects WARN; returning true
                // lets the checkbox show its new state.
                RemoteImpl.getInstance().setLoggerLevel(
                        Boolean.TRUE.equals(newValue) ? RemoteLogLevel.DEBUG : RemoteLogLevel.WARN);
                return true;
            }
        });
        return preference;
    }
}
