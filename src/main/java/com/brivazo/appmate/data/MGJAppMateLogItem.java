package com.brivazo.appmate.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One sample or message of a provider ("cpu", "memory", "fps", "network", "error", "warn", ...):
 * a number for the sampling providers, a tag, message and level for the reporting ones. The
 * provider name also names the packet's topic in LogPacketBuilder.
 */
public class MGJAppMateLogItem implements Serializable {

    private final String providerName;
    private final float value;
    private final String tag;
    private final String message;
    private final String level;
    private final HashMap<String, Object> userInfo = new HashMap<>();
    private final long timeStamp = System.currentTimeMillis();

    public MGJAppMateLogItem(String providerName) {
        this(providerName, 0f);
    }

    public MGJAppMateLogItem(String providerName, float value) {
        this(providerName, value, null, null, null);
    }

    public MGJAppMateLogItem(String providerName, String tag, String message, String level) {
        this(providerName, 0f, tag, message, level);
    }

    private MGJAppMateLogItem(String providerName, float value, String tag, String message, String level) {
        this.providerName = providerName;
        this.value = value;
        this.tag = tag;
        this.message = message;
        this.level = level;
    }

    public String getProviderName() {
        return providerName;
    }

    public float getValue() {
        return value;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public String getLevel() {
        return level;
    }

    /** Extra context of the item (url, referUrl, currentActivity, viewMsg); never null. */
    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
