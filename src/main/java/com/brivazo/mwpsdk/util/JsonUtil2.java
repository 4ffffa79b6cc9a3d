/*
 * Wraps one shared Gson instance for converting objects to and from JSON text.
 */
package com.brivazo.mwpsdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;

import java.lang.reflect.Type;

public class JsonUtil2 {

    /**
     * HTML escaping is off so characters such as < and & stay literal, and null fields are written
     * out instead of dropped.
     */
    private final static Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .serializeNulls()
            .create();

    public static String toJson(Object obj) {
        // A null object yields the JSON literal null.
        if (obj == null) {
            return gson.toJson(JsonNull.INSTANCE);
        }
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
