package com.brivazo.hdp.bundle.tracker;

import com.brivazo.tracking.service.EventCollectionManager;

import java.util.Map;

/**
 * Where HDPBundle reports its package events (installs, downloads); by default the app's event
 * collection.
 */
public class Tracker {
    public void collect(String eventId, Map<String, Object> params) {
        EventCollectionManager.getInstance().logEventWithParams(eventId, params);
    }
}
