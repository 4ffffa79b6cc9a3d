/*
 * Builds a list preference over every SocketForcedMode, reading and writing the mode through the
 * remote's switch rather than the preference's own storage.
 */
package com.brivazo.mwpsdk.debug.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.api.IRemoteSwitch;
import com.brivazo.mwpsdk.debug.PreferenceProvider;

/**
 * The long-link (MWCS/Mars) forced mode: RELEASE lets the remote switches decide, the debug modes
 * force it on or off. The switch keeps the mode in its own preferences.
 */
public class McwsDebugPreferences implements PreferenceProvider {

    @Override
    public Preference createPreference(Context context, PreferenceManager prefManager) {
        final IRemoteSwitch.SocketForcedMode[] modes = IRemoteSwitch.SocketForcedMode.values();
        String[] names = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            // Entries and entry values are both the enum names in declaration order, so valueOf on
            // the chosen value gives back the constant.
            names[i] = modes[i].name();
        }
        ListPreference preference = new ListPreference(context);
        preference.setKey("mwcs_debug_socket_forced_mode");
        preference.setTitle("MWCS socket mode");
        preference.setEntries(names);
        preference.setEntryValues(names);
        preference.setPersistent(false);
        IRemoteSwitch.SocketForcedMode current = RemoteImpl.getInstance().getSwitch().getSocketForcedMode();
        // When there is no current mode, no entry is selected and the summary stays empty.
        if (current != null) {
            preference.setValue(current.name());
            preference.setSummary(current.name());
        }
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Renaming an enum constant keeps this working, because the names are rebuilt from
                // values() each time.
                RemoteImpl.getInstance().getSwitch()
                        .setSocketForcedMode(IRemoteSwitch.SocketForcedMode.valueOf(newValue.toString()));
                // The summary is updated by hand because the preference is not persisted;
                // returning true accepts the selection.
                preference.setSummary(newValue.toString());
                return true;
            }
        });
        return preference;
    }
}
