/*
 * Opens the debug settings screen after app initialisation and drives its environment list the way
 * a user's choice would, by calling the list's change listener directly. Choosing value 2 must
 * switch EasyRemote to Daily, store 2 under the same preference key for the next start, and update
 * the summary shown.
 */
package com.brivazo.mwpsdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.RemoteEnv;
import com.ixronex.utils.MGPreferenceManager;
import com.selbevio.app.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugSettingsActivityTest {

    @Test
    public void choosingAnEnvironmentSwitchesTheRemoteAndIsKeptForTheNextStart() {
        // Initialisation has to run before the activity is built; the summary then starts as
        // Release.
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        assertTrue(activity.getSupportActionBar() != null);

        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        ListPreference env = (ListPreference) fragment.findPreference("_key_mwp_cur_env");
        assertEquals("Release", env.getSummary());

        // Returning true from the listener lets the preference keep the new value.
        assertTrue(env.getOnPreferenceChangeListener().onPreferenceChange(env, "2"));

        assertEquals(RemoteEnv.Daily, EasyRemote.getEnv());
        assertEquals(2, MGPreferenceManager.getInstance().getInt("_key_mwp_cur_env"));
        assertEquals("Daily", env.getSummary());
    }
}
