/*
 * EventFactory implementation that passes every argument unchanged to NetworkEvent.create, so each
 * created event is whatever that method returns.
 */
package com.brivazo.utils;

import com.brivazo.vegetaglass.BaseEvent2;
import com.brivazo.vegetaglass.NetworkEvent;

import java.util.Map;

/**
 * 创建新的 {@link BaseEvent2} 对象
 */
public class EventFactoryImpl implements EventFactory {

    public EventFactoryImpl() {
    }

    @Override
    public BaseEvent2 createEvent(String eid, int eventType, long startTime, long duration, int effect, int state, String uuid,
            String vps, int expire, Map<String, Object> commonParams) {
        return NetworkEvent.create(eid, eventType, startTime, duration, effect, state, uuid, vps, expire, commonParams);
    }


}
