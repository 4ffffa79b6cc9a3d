package com.brivazo.utils;

import com.brivazo.vegetaglass.BaseEvent2;

import java.util.Map;

/**
 * 打点的数据工厂
 */
public interface EventFactory {

    /**
     * @param eid       事件编号
     * @param eventType 事件类型
     */
    BaseEvent2 createEvent(String eid, int eventType, long startTime, long duration, int effect,
            int state, String uuid, String vps, int expire,
            Map<String, Object> commonParams);
}
