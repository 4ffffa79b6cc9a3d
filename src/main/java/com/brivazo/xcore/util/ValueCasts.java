/*
 * Reads loosely typed values by accepting only Integer, Double, Float, Boolean or String
 * instances, and returns the caller's default for null or any other type, such as Long.
 */
package com.brivazo.xcore.util;

public class ValueCasts {
    public static float toFloat(Object o, float def) {
        if (o instanceof Integer) {
            Integer i = (Integer) o;
            // The int widens to float, which is exact only up to 2^24 in magnitude.
            return i.intValue();
        } else if (o instanceof Double) {
            Double d = (Double) o;
            return d.floatValue();
        } else if (o instanceof Float) {
            return ((Float) o).floatValue();
        }
        return def;
    }

    public static int toInt(Object o, int def) {
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        } else if (o instanceof Double) {
            Double d = (Double) o;
            // Double and Float narrow to int by truncating toward zero, so 2.9 gives 2 and -2.9
            // gives -2; NaN gives 0.
            return d.intValue();
        } else if (o instanceof Float) {
            return ((Float) o).intValue();
        }
        return def;
    }

    public static boolean toBoolean(Object o, boolean def) {
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        return def;
    }

    public static String asString(Object o, String def) {
        if (o instanceof String) {
            return (String) o;
        }
        return def;
    }
}
