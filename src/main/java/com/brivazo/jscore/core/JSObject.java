package com.brivazo.jscore.core;

import java.util.HashMap;

/**
 * A plain JS object on the Java side: JS objects passed to Java arrive as one, and one returned to
 * JS becomes a JS object with the same properties.
 */
public class JSObject extends HashMap<String, Object> {

    public void setProperty(String key, Object value) {
        put(key, value);
    }

    public Object getProperty(String key) {
        return get(key);
    }
}
