/*
 * Holds one group's config: an action, a version and a JSON data element. It is filled either by
 * Gson through the serialized names or by the string constructor, and isValid decides whether a
 * group may be kept or stored. toBuilder and build make a new entity sharing the same version,
 * action and data references.
 */
package com.brivazo.houstonsdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.brivazo.tracking.service.EventCollectionManager;

import java.util.HashMap;
import java.util.Map;

class GroupEntity {

    @SerializedName("action")
    String action = "no-action"; // 可用操作 MODIFY/MERGE/DELETE

    @SerializedName("version")
    String version;

    @SerializedName("data")
    private JsonElement data;// 分组需要缓存的数据

    /**
     * Empty input leaves the defaults: action no-action with null version and data. parse sits
     * outside the try, so malformed JSON throws to the caller, while a non-object is only logged.
     * Inside the try fields are read in order, so a version given as an object throws on
     * getAsString and leaves action and data unset.
     */
    GroupEntity(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonData);
        if (!(jsonElement instanceof JsonObject)) {
            Log.e("HoustonGroupEntity", "Wrong json string " + jsonData + " , must be an json object!");
            return;
        }

        try {
            JsonObject jsonObj = (JsonObject) jsonElement;
            if (jsonObj.has("version")) {
                version = jsonObj.get("version").getAsString();
            }
            if (jsonObj.has("action")) {
                action = jsonObj.get("action").getAsString();
            }
            data = jsonObj.get("data");
        } catch (Exception e) {
            Log.w("HoustonGroupEntity", "parse from " + jsonData + " failed with error " + e.getMessage());
        }
    }

    JsonElement getData() {
        return data;
    }

    /**
     * MODIFY and MERGE need non-null, non-JsonNull data and a non-empty version; DELETE always
     * passes; anything else, including no-action, is logged with its data and action and fails.
     */
    boolean isValid() {
        if ((action.equalsIgnoreCase("MODIFY") || action.equalsIgnoreCase("MERGE")) && data != null && !data.isJsonNull()
                && !TextUtils.isEmpty(version)) {
            return true;
        }

        if (action.equalsIgnoreCase("DELETE")) {
            return true;
        }

        Map<String, Object> params = new HashMap<>(2);
        params.put("data", data);
        params.put("action", action);
        EventCollectionManager.getInstance().logEventWithParams("024000007", params);
        return false;
    }

    private GroupEntity(GroupEntityBuilder builder) {
        this.version = builder.version;
        this.action = builder.action;
        this.data = builder.data;
    }

    public static GroupEntityBuilder toBuilder(GroupEntity entity) {
        GroupEntityBuilder builder = new GroupEntityBuilder();
        builder.version = entity.version;
        builder.action = entity.action;
        builder.data = entity.data;
        return builder;
    }

    public static final class GroupEntityBuilder {

        private String version;

        private String action;

        private JsonElement data;

        private GroupEntityBuilder() {
        }

        public GroupEntity build() {
            return new GroupEntity(this);
        }
    }
}
