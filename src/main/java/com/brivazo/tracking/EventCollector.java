/*
 * Contract for receiving events and for building BaseEvent2 instances from timing, ids, keys and
 * parameters.
 */
package com.brivazo.tracking;

import com.brivazo.vegetaglass.BaseEvent2;

import java.util.Map;

public interface EventCollector {
    void onEvent(final BaseEvent2 event);

    BaseEvent2 createEvent(String bizName, int type, long starttime, long duration, int eventId, int nbid,
                           String nbidV5, String key, int sendRealtime, Map<String, Object> params);
}
