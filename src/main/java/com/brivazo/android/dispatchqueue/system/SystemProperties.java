/*
 * Reads JVM system properties with fallbacks: a null or empty key, a missing property or any
 * failure while reading yields the default. getInt adds integer parsing on top of getProperty,
 * with the same fallback.
 */
package com.brivazo.android.dispatchqueue.system;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.regex.Pattern;

public final class SystemProperties {

    private static final Pattern integerPattern = Pattern.compile("-?[0-9]+");
    
    public static String getProperty(final String key, final String defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        if (key.isEmpty()) {
            return defaultValue;
        }
        String value;
        try {
            // With a SecurityManager installed, the read runs inside doPrivileged, so this class's
            // own permissions apply rather than those of every caller on the stack.
            if (System.getSecurityManager() == null) {
                value = System.getProperty(key);
            } else {
                value = AccessController.doPrivileged(new PrivilegedAction<String>() {

                    @Override
                    public String run() {
                        return readProperty();
                    }

                    public String readProperty() {
                        return System.getProperty(key);
                    }
                });
            }
        } catch (Throwable e) {
            // Any Throwable during the read, including a SecurityException, is treated like a
            // missing property.
            value = null;
        }
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public static String getProperty(String key) {
        return getProperty(key, null);
    }

    public static int getInt(String key, int defaultValue) {
        String property = getProperty(key);
        if (property != null) {
            // Example: " -12 " becomes "-12", matches the pattern and returns -12; "+5", "1.0" and
            // "12abc" fail the pattern and return the default.
            property = property.trim().toLowerCase();
            if (integerPattern.matcher(property).matches()) {
                try {
                    // Digits can still overflow an int: "3000000000" matches the pattern, parseInt
                    // throws and the default is returned.
                    return Integer.parseInt(property);
                } catch (Throwable e) {
                    return defaultValue;
                }
            } else {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }
}
