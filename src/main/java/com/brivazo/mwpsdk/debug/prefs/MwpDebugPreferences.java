/*
 * Builds a text preference that shows the current custom gateway host and passes edits straight to
 * the remote, without persisting them.
 */
package com.brivazo.mwpsdk.debug.prefs;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.debug.PreferenceProvider;

/**
 * A custom gateway host (host[:port]) used instead of the environment's; empty goes back to the
 * environment's host.
 */
public class MwpDebugPreferences implements PreferenceProvider {

    @Override
    public Preference createPreference(Context context, PreferenceManager prefManager) {
        EditTextPreference preference = new EditTextPreference(context);
        preference.setKey("mwp_debug_custom_host");
        preference.setTitle("MWP custom host");
        preference.setPersistent(false);
        // A null host leaves both the field and the summary empty.
        String host = RemoteImpl.getInstance().getConfigManager().getCustomHost();
        preference.setText(host);
        preference.setSummary(host);
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Whitespace is trimmed first, so an entry of only spaces also clears the custom
                // host.
                String host = newValue.toString().trim();
                RemoteImpl.getInstance().setCustomHost(TextUtils.isEmpty(host) ? null : host);
                // The summary shows the trimmed value, while returning true lets the edit box keep
                // the text as typed.
                preference.setSummary(host);
                return true;
            }
        });
        return preference;
    }
}
