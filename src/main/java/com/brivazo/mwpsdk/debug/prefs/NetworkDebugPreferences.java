/*
 * Builds a debug settings list with one entry per RemoteEnv constant, whose stored value is that
 * constant's position in values() as a string. On creation it selects the index read from
 * MGPreferenceManager under KEY_ENV. On change it writes the new index back, switches the running
 * remote to that environment and updates the summary.
 */
package com.brivazo.mwpsdk.debug.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.api.RemoteEnv;
import com.brivazo.mwpsdk.debug.PreferenceProvider;
import com.ixronex.utils.MGPreferenceManager;

/**
 * The gateway environment. The choice is kept as the int the app reads at start
 * ("_key_mwp_cur_env": 0 Release, 1 PreRelease, 2 Daily) and switched on the running remote at
 * once.
 */
public class NetworkDebugPreferences implements PreferenceProvider {

    static final String KEY_ENV = "_key_mwp_cur_env";

    @Override
    public Preference createPreference(Context context, PreferenceManager prefManager) {
        // Kept final so the listener can index it. The order of values() is the index mapping, so
        // reordering RemoteEnv constants changes what a stored int means.
        final RemoteEnv[] envs = RemoteEnv.values();
        String[] names = new String[envs.length];
        String[] values = new String[envs.length];
        for (int i = 0; i < envs.length; i++) {
            names[i] = envs[i].name();
            // Each entry value is its index, e.g. the third constant gets "2", which the listener
            // parses back into an index into envs.
            values[i] = String.valueOf(i);
        }
        ListPreference preference = new ListPreference(context);
        preference.setKey(KEY_ENV);
        preference.setTitle("MWP environment");
        preference.setEntries(names);
        preference.setEntryValues(values);
        // The ListPreference does not write the choice itself; the listener stores it as an int in
        // MGPreferenceManager instead.
        preference.setPersistent(false);
        int current = MGPreferenceManager.getInstance().getInt(KEY_ENV);
        preference.setValueIndex(current);
        preference.setSummary(names[current]);
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is one of the index strings set as entry values above.
                int index = Integer.parseInt(newValue.toString());
                MGPreferenceManager.getInstance().putInt(KEY_ENV, index);
                RemoteImpl.getInstance().switchEnvMode(envs[index]);
                preference.setSummary(envs[index].name());
                // Returning true accepts the change, so the list shows the new selection.
                return true;
            }
        });
        return preference;
    }
}
