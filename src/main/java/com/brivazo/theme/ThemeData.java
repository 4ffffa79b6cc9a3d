package com.brivazo.theme;

import java.util.Collections;
import java.util.Map;

/**
 * A page theme: its name and its values (colors, image URLs) by key.
 */
public class ThemeData {
    public String name;
    public Map<String, String> values;

    public String get(String key) {
        return values == null ? null : values.get(key);
    }

    public Map<String, String> getValues() {
        return values == null ? Collections.<String, String>emptyMap() : values;
    }
}
