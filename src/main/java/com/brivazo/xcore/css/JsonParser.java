package com.brivazo.xcore.css;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Parses attribute JSON, and applies one style property to a CssStyle through its setter.
 */
public class JsonParser {

    /** The object, or null when the text is not a JSON object. */
    public static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * prop may be camelCase or hyphenated ("background-color"). Numbers go to the float setter
     * (as dp), anything else to the String setter; unknown properties are ignored.
     */
    public static void parseStyle(CssStyle style, String prop, Object value) {
        if (prop == null || value == null) {
            return;
        }
        String setterName = CssStyle.setterNames.get(camelCase(prop));
        if (setterName == null) {
            return;
        }
        Method setter = null;
        Object arg = value;
        if (value instanceof Number) {
            setter = find(style.getClass(), setterName, float.class);
            arg = ((Number) value).floatValue();
            if (setter == null) {
                setter = find(style.getClass(), setterName, double.class);
                arg = ((Number) value).doubleValue();
            }
        }
        if (setter == null) {
            setter = find(style.getClass(), setterName, String.class);
            arg = value instanceof Number && ((Number) value).doubleValue() == ((Number) value).intValue()
                    ? String.valueOf(((Number) value).intValue()) : value.toString();
        }
        if (setter == null) {
            return;
        }
        try {
            setter.invoke(style, arg);
        } catch (Exception e) {
            Log.w("xcore", "style " + prop + ": " + value + " not applied: " + e);
        }
    }

    private static String camelCase(String prop) {
        StringBuilder name = new StringBuilder();
        boolean upper = false;
        for (char c : prop.trim().toCharArray()) {
            if (c == '-') {
                upper = name.length() > 0;
            } else {
                name.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return name.toString();
    }

    private static Method find(Class<?> type, String name, Class<?> param) {
        String key = type.getName() + "#" + name + "(" + param.getName() + ")";
        synchronized (CssStyle.methodCache) {
            if (CssStyle.methodCache.containsKey(key)) {
                return CssStyle.methodCache.get(key);
            }
            Method method = null;
            try {
                method = type.getMethod(name, param);
            } catch (NoSuchMethodException none) {
                // the setter has no overload for this kind of value
            }
            CssStyle.methodCache.put(key, method);
            return method;
        }
    }
}
