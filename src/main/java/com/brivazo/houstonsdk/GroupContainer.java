/*
 * Holds a config version and a map from group name to GroupEntity, filled by Gson through the
 * serialized names. copyValid makes a filtered copy, while toBuilder followed by build makes a new
 * container around the same map and version.
 */
package com.brivazo.houstonsdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 分组配置的容器：version为配置版本，groups以分组名为Key对应{@link GroupEntity}
 */
class GroupContainer {

    @SerializedName("version")
    String version = "0";

    @SerializedName("groups")
    Map<String, GroupEntity> groups;

    GroupContainer() {

    }

    private GroupContainer(GroupContainerBuilder builder) {
        this.groups = builder.groups;
        this.version = builder.version;
    }

    /**
     * Copies the version only when non-empty, keeping the default 0 otherwise; groups stays null
     * when the source has none, and entries with empty names, null values or failing isValid are
     * dropped, so {"": a, "x": null, "home": a DELETE entity} keeps only home. Kept entities are
     * the same objects, not copies.
     */
    public static GroupContainer copyValid(GroupContainer result) {
        if (result == null) {
            return null;
        }
        GroupContainer copy = new GroupContainer();
        if (!TextUtils.isEmpty(result.version)) {
            copy.version = result.version;
        }
        if (result.groups == null || result.groups.size() <= 0) {
            return copy;
        }
        Map<String, GroupEntity> group = new HashMap<>();
        for (Map.Entry<String, GroupEntity> entity : result.groups.entrySet()) {
            if (TextUtils.isEmpty(entity.getKey())) {
                continue;
            }
            GroupEntity item = entity.getValue();
            if (item == null || !item.isValid()) {
                continue;
            }
            group.put(entity.getKey(), item);
        }
        copy.groups = group;
        return copy;
    }

    public static GroupContainerBuilder toBuilder(GroupContainer result) {
        GroupContainerBuilder builder = new GroupContainerBuilder();
        builder.groups = result.groups;
        builder.version = result.version;
        return builder;
    }

    public static final class GroupContainerBuilder {

        private Map<String, GroupEntity> groups;

        private String version;

        private GroupContainerBuilder() {
        }


        public GroupContainer build() {
            return new GroupContainer(this);
        }
    }
}
