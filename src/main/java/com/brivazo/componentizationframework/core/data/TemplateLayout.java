/*
 * Parses a component's layout JSON into a flat map of string values, then copies twelve known keys
 * into public fields, using "" for any missing key. Primitive JSON values keep their plain text,
 * while objects and arrays keep their JSON text. The whole map stays available read-only for keys
 * that have no field.
 */
package com.brivazo.componentizationframework.core.data;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixronex.utils.AppGlobals;
import com.brivazo.componentizationframework.core.tools.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A template's layout of a component (JSON text): margins, paddings and borders, as the template
 * wrote them (dp). Absent values are "".
 */
public class TemplateLayout {
    public String margin_top = "";
    public String margin_bottom = "";
    public String margin_left = "";
    public String margin_right = "";
    public String padding_top = "";
    public String padding_bottom = "";
    public String padding_left = "";
    public String padding_right = "";
    public String border_top_width = "";
    public String border_bottom_width = "";
    public String border_color = "";
    public String border_style = "";

    private final Map<String, String> allRawLayout;

    /** Null, empty or unparsable text gives an empty layout. */
    public TemplateLayout(String rawLayout) {
        Map<String, String> raw = new HashMap<>();
        if (!TextUtils.isEmpty(rawLayout)) {
            try {
                JsonObject json = AppGlobals.getGson().fromJson(rawLayout, JsonObject.class);
                if (json != null) {
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        JsonElement value = entry.getValue();
                        // For {"margin_top": "8"} or {"margin_top": 8} the map holds 8 either way,
                        // because getAsString drops JSON quotes; non-primitive values keep their
                        // JSON text.
                        raw.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                }
            } catch (Exception e) {
                Logger.d("TemplateLayout", "parseLayout error: ", e);
                // Clearing drops any entries read before the failure, so bad text gives an
                // all-empty layout rather than a partial one.
                raw.clear();
            }
        }
        margin_top = get(raw, "margin_top");
        margin_bottom = get(raw, "margin_bottom");
        margin_left = get(raw, "margin_left");
        margin_right = get(raw, "margin_right");
        padding_top = get(raw, "padding_top");
        padding_bottom = get(raw, "padding_bottom");
        padding_left = get(raw, "padding_left");
        padding_right = get(raw, "padding_right");
        border_top_width = get(raw, "border_top_width");
        border_bottom_width = get(raw, "border_bottom_width");
        border_color = get(raw, "border_color");
        border_style = get(raw, "border_style");
        // The map is wrapped as unmodifiable so that getAllRawLayout callers cannot change it
        // after the fields were copied from it.
        allRawLayout = Collections.unmodifiableMap(raw);
    }

    private static String get(Map<String, String> raw, String key) {
        String value = raw.get(key);
        return value == null ? "" : value;
    }

    public Map<String, String> getAllRawLayout() {
        return allRawLayout;
    }

    @Override
    public String toString() {
        return "TemplateLayout { " + allRawLayout + " }";
    }
}
