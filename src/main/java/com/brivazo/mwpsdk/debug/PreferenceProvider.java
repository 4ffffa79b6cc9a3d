/*
 * Contract for a class that builds one debug settings preference on demand.
 */
package com.brivazo.mwpsdk.debug;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;

public interface PreferenceProvider {

    Preference createPreference(Context context, PreferenceManager prefManager);


}
