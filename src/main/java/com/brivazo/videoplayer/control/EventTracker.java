package com.brivazo.videoplayer.control;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks what the player shows to the user (a product card's track data) as analytics events.
 */
public class EventTracker {
    static final String SHOW_EVENT_ID = "video_goods_show";
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(String trackData) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("trackData", trackData);
        com.brivazo.analytics.report.EventTracker.getInstance().trackEvent(SHOW_EVENT_ID, extras);
    }
}
