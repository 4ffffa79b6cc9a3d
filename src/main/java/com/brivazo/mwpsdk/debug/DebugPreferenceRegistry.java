/*
 * Keeps a static, ordered table of preference provider classes and turns it into the flat list of
 * preferences shown by the debug settings screen. The static block fills the table when the class
 * loads, and register can append more at any time. buildPreferences instantiates every registered
 * class afresh on each call, so later registrations show up the next time the screen is built.
 */
package com.brivazo.mwpsdk.debug;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.brivazo.mwpsdk.debug.prefs.LogDebugPreferences;
import com.brivazo.mwpsdk.debug.prefs.McwsDebugPreferences;
import com.brivazo.mwpsdk.debug.prefs.MwpDebugPreferences;
import com.brivazo.mwpsdk.debug.prefs.NetworkDebugPreferences;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DebugPreferenceRegistry {
    
    public static final String TAG = "c";

    /**
     * Provider classes grouped by key, kept in registration order.
     */
    private static Map<String, List<Class<? extends PreferenceProvider>>> registry = new LinkedHashMap<>();

    static {
        // Keys keep first-registration order, so NetworkDebugPreferences and MwpDebugPreferences
        // come before the com_brivazo_mwcs group.
        register("com_brivazo_mwp_sdk", NetworkDebugPreferences.class);
        register("com_brivazo_mwp_sdk", MwpDebugPreferences.class);

        register("com_brivazo_mwcs", McwsDebugPreferences.class);
        register("com_brivazo_mwcs", LogDebugPreferences.class);
    }

    DebugPreferenceRegistry() {
    }

    /**
     * Appends without checking for duplicates, so a class registered twice yields two preferences;
     * a key that is present but mapped to null gets a fresh list.
     */
    public static void register(String key, Class<? extends PreferenceProvider> providerClass) {
        List<Class<? extends PreferenceProvider>> list;
        if (registry.containsKey(key)) {
            list = registry.get(key);
            if (list == null) {
                list = new LinkedList<>();
                registry.put(key, list);
            }
        } else {
            list = new LinkedList<>();
            registry.put(key, list);
        }
        list.add(providerClass);
    }

    static List<Preference> buildPreferences(
            final Context context,
            final PreferenceManager prefManager) {
        List<Preference> reordered = new LinkedList<>();
        for (Map.Entry<String, List<Class<? extends PreferenceProvider>>> entry : registry.entrySet()) {
            List<Preference> prefs = new LinkedList<>();
            for (Class<? extends PreferenceProvider> providerCls : entry.getValue()) {
                // Null entries and classes that do not implement PreferenceProvider are skipped
                // without notice.
                if (providerCls != null && PreferenceProvider.class.isAssignableFrom(providerCls)) {
                    PreferenceProvider provider = null;
                    try {
                        // Needs an accessible no-argument constructor; if construction fails, the
                        // stack trace is printed and that provider is left out while the rest
                        // still build.
                        provider = providerCls.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (provider != null) {
                        prefs.add(provider.createPreference(context, prefManager));
                    }
                }
            }
            // Each key's preferences are appended as a block, so the result follows key order
            // first and registration order within a key.
            reordered.addAll(prefs);
        }
        return reordered;
    }
}
