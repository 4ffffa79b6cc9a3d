package com.brivazo.mwpsdk.debug;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import java.util.List;

/**
 * Shows the registered debug preferences in a single fragment; no headers are ever built.
 */
public class DebugSettingsActivity extends DebugBaseActivity {
    
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Returning false rejects the change, so a null value is never stored.
            if (value == null) {
                return false;
            }
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // An unknown value gives -1, which clears the summary.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isLargeScreen(Context context) {
        // The mask isolates the size bits; only XLARGE (4) passes, LARGE (3) does not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the delegate exists; a missing action bar is skipped.
        setupActionBar();
        if (savedInstanceState == null) {
            SettingsFragment settingsFragment = new SettingsFragment();
            // The fragment fills android.R.id.content instead of a header list.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, settingsFragment)
                    .commit();
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes may be opened by name; any other is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsFragment.class.getName().equals(fragmentName);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final PreferenceScreen mainScreen =
                    getPreferenceManager().createPreferenceScreen(getActivity());
            final List<Preference> preferences =
                    DebugPreferenceRegistry.buildPreferences(getActivity(), getPreferenceManager());
            // Preferences appear in the order the registry returns them.
            for (final Preference preference : preferences) {
                mainScreen.addPreference(preference);
            }
            setPreferenceScreen(mainScreen);
            // Needed so onOptionsItemSelected below receives the home item.
            setHasOptionsMenu(true);
        }

        /* {@inheritDoc} */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Home closes the whole activity, not just the fragment.
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

    }

}
