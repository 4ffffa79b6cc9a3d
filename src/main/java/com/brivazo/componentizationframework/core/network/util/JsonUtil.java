package com.brivazo.componentizationframework.core.network.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixronex.utils.AppGlobals;

import java.nio.charset.StandardCharsets;

/**
 * JSON helpers for responses and paths. Parse failures give null, not an exception.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /** The JSON tree of the text, or null for empty or malformed text. */
    public static JsonElement fromString(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The JSON tree of UTF-8 bytes, or null. */
    public static JsonElement fromStringBytes(byte[] bytes) {
        return bytes == null ? null : fromString(new String(bytes, StandardCharsets.UTF_8));
    }

    /** An object's member, or null when the element is no object or lacks it. */
    public static JsonElement getElement(JsonElement json, String key) {
        return json != null && json.isJsonObject() ? json.getAsJsonObject().get(key) : null;
    }

    /** A primitive's text, or null. */
    public static String getAsString(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /** A boolean primitive's value ("true" text too); false otherwise. */
    public static boolean getAsBoolean(JsonElement element) {
        return element != null && element.isJsonPrimitive() && Boolean.parseBoolean(element.getAsString());
    }

    public static String toJson(Object object) {
        return AppGlobals.getGson().toJson(object);
    }

    /** A JSON element as it is, any other object as its JSON tree; null stays null. */
    public static JsonElement toJsonElement(Object object) {
        if (object == null || object instanceof JsonElement) {
            return (JsonElement) object;
        }
        try {
            return AppGlobals.getGson().toJsonTree(object);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
