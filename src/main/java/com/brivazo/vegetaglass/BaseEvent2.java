/*
 * Abstract base for tracked events: it holds timing, naming and parameter fields, and its getters
 * substitute defaults for missing values. Subclasses provide init and isValid. Setters return this
 * for chaining, and setTime also stamps seconds from the server clock. getCommonParams adds a
 * session key and, when present, an oid to the event's own parameter map.
 */
package com.brivazo.vegetaglass;

import android.content.Context;
import android.text.TextUtils;

import com.ixronex.utils.ServerTime;
import com.brivazo.analytics.report.AppConfig;
import com.brivazo.tracking.service.EventCollectionManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEvent2 {

    protected int priority;
    /**
     * Whole seconds of server time, filled by setTime alongside the time field.
     */
    protected long seconds;

    protected long time;
    protected long duration;
    protected EventType eventType;
    protected boolean sampled;
    protected String name;
    protected String label;
    protected String category;
    protected String action;
    protected Map<String, Object> params;

    public abstract void init(Context context);

    public abstract boolean isValid();

    @Deprecated
    public static BaseEvent2 createLegacy(String event, int _priority, long When, long Duration, int _bhv, int _flag, String uri, String refer, int categroy, Map<String, Object> parms) {
        // Builds the event through the collection manager singleton instead of a constructor;
        // every argument is passed through unchanged.
        return EventCollectionManager.getInstance().createEvent(event, _priority, When, Duration, _bhv, _flag, uri, refer, categroy, parms);
    }

    public EventType getEventType() {
        // A missing event type is reported as Custom.
        return eventType == null ? EventType.Custom : eventType;
    }

    public String getName() {
        // A null or empty name becomes the text "null"; the label, category and action getters
        // below follow the same rule.
        return TextUtils.isEmpty(name) ? "null" : name;
    }

    public String getLabel() {
        return TextUtils.isEmpty(label) ? "null" : label;
    }

    public String getCategory() {
        return TextUtils.isEmpty(category) ? "null" : category;
    }

    public String getAction() {
        return TextUtils.isEmpty(action) ? "null" : action;
    }

    public Map<String, Object> getCommonParams() {
        // Works on the event's own map instead of a copy, so a map supplied through setParams is
        // changed in place.
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        String o = AppConfig.getInstance().getOid();
        // The oid key is added only for a non-empty value, while session_key is always put, even
        // when it is null.
        if (o != null && !o.equals("")) {
            params.put("__oid", o);
        }
        params.put("session_key", AppConfig.getInstance().getSessionKey());
        return params;
    }

    public BaseEvent2 setName(String name) {
        this.name = name;
        return this;
    }

    public BaseEvent2 setLabel(String label) {
        this.label = label;
        return this;
    }

    public BaseEvent2 setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public BaseEvent2 setTime(long time) {
        this.time = time;
        // seconds comes from the server clock and not from the time argument: a server time of
        // 12,345 ms gives 12.
        this.seconds = ServerTime.getServerTime()/1000;
        return this;
    }
}
