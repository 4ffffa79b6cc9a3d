/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.CordovaPreferences (the fork is not
 * served). The <preference> values of res/xml/config.xml, by case-insensitive name.
 */
package org.apache.cordova;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {
    private final Map<String, String> prefs = new HashMap<String, String>();

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public boolean contains(String name) {
        return getString(name, null) != null;
    }

    public String getString(String name, String defaultValue) {
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name, null);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /** Decimal, 0x hex or #RRGGBB / #AARRGGBB colour values. */
    public int getInteger(String name, int defaultValue) {
        String value = getString(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            if (value.startsWith("#")) {
                return Color.parseColor(value);
            }
            return (int) Long.decode(value).longValue();
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}
