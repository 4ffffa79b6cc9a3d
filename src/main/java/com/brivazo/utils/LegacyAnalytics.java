/*
 * Deprecated singleton facade. onEvent forwards to EventCollectionManager, and the track methods
 * hand an event id and a parameter map to EventTracker.
 */
package com.brivazo.utils;

import android.text.TextUtils;

import com.brivazo.analytics.report.EventTracker;
import com.brivazo.tracking.service.EventCollectionManager;
import com.brivazo.vegetaglass.BaseEvent2;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class LegacyAnalytics {

    private static LegacyAnalytics instance;

    public static LegacyAnalytics getInstance() {
        if (instance == null) {
            synchronized (LegacyAnalytics.class) {
                if (instance == null) {
                    instance = new LegacyAnalytics();
                }
            }
        }

        return instance;
    }

    private LegacyAnalytics() {

    }

    public void onEvent(BaseEvent2 event) {
        EventCollectionManager.getInstance().onEvent(event);
    }

    public void trackEvent(String eventId) {
        // The empty key and value fail the check below, so the event goes out with an empty map.
        trackEventWithKeyValue(eventId, "", "");
    }

    public void trackEventWithKeyValue(String eventId, String key, String value) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The pair is added only when both key and value are non-empty; otherwise EventTracker
        // gets an empty map.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            params.put(key, value);
        }

        EventTracker.getInstance().trackEvent(eventId, params);
    }

    public void trackEventWithParams(String eventId, Map<String, Object> params) {
        EventTracker.getInstance().trackEvent(eventId, params);
    }
}
