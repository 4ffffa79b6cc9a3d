/*
 * Extracts the value at a key's sub-key path from a JSON tree and returns it as a string, or an
 * empty string when the path is missing.
 */
package com.brivazo.houstonsdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class JsonValueResolver implements ValueResolver<JsonElement, String> {

    @Override
    public String resolve(HoustonKey key, JsonElement json) {

        if (json == null) {
            return "";
        }
        HoustonKey subKey = key.getSubKey();

        if (null == subKey || subKey == HoustonKey.EMPTY) {
            return json.toString();
        }

        JsonElement jsonElement = json;

        // For {"a":1} with segments a then b, the walk reaches the primitive 1, then the next
        // segment turns the result into JsonNull, giving "".
        for (String sub : (Iterable<String>) subKey) {

            if (jsonElement instanceof JsonObject) {

                jsonElement = ((JsonObject) jsonElement).get(sub);
                if (null == jsonElement || jsonElement == JsonNull.INSTANCE) {
                    break;
                }

            } else {

                jsonElement = JsonNull.INSTANCE;
                break;
            }
        }

        if (null == jsonElement || jsonElement.isJsonNull()) {
            return "";
        } else if (jsonElement instanceof JsonPrimitive) {
            // Primitives come back unquoted, so the string "x" returns x, while objects and arrays
            // return JSON text.
            return jsonElement.getAsString();
        }
        return jsonElement.toString();
    }
}
