/*
 * Holds one analytics event: fields mirroring the columns of the analytics table (id, sum, did,
 * type, content, priority, status and two extra columns) plus a free-form ext map. Callers fill
 * ext through putExtra and putAllExt, and the router later serializes ext into content before the
 * event is stored or uploaded.
 */
package com.brivazo.analytics;

import com.brivazo.analytics.report.AppConfig;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsEvent {

    int eventId;
    int status;
    int extInt;
    int sum;
    String did = "";
    String type = "";
    String content = "";
    String extText = "";

    /**
     * Reassigned in the public constructor, so every instance starts with its own empty map.
     */
    Map<String, Object> ext = new HashMap<String, Object>();
    int priority;

    AnalyticsEvent() {
    }

    public AnalyticsEvent(String did, int priority, String type) {
        this.did = did;
        this.priority = priority;
        this.type = type;
        ext = new HashMap<String, Object>();
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public void putExtra(String key, Object value) {
        ext.put(key, value);
    }

    /**
     * A null map is ignored; keys already present are overwritten by the incoming values.
     */
    public void putAllExt(Map<String, Object> ext) {
        if (ext == null) {
            return;
        }
        this.ext.putAll(ext);
    }

    /**
     * Stamps the app key as did, adds the channel, then adds the IMEI inside the nested map stored
     * under "ext"; that nested map must already be present. AnalyticsManager calls this on
     * buffered events just before replaying them.
     */
    void fillDeviceInfo() {
        this.did = AppConfig.getInstance().getAppKey();
        this.ext.put("_channel", AppConfig.getInstance().getChannel());
        Map<String, Object> mwUtils = (Map<String, Object>) ext.get("ext");
        mwUtils.put("_imei", AppConfig.getInstance().getImei());
        this.ext.put("ext", mwUtils);
    }

    @Override
    public String toString() {
        return "id: " + eventId
                + " ,sum: " + sum
                + " ,did: " + did
                + " ,status: " + status
                + " ,type: " + type
                + " ,priority: " + priority
                + " ,content: " + content
                + " ,ext_int: " + extInt
                + " ,ext_text: " + extText;
    }
}
