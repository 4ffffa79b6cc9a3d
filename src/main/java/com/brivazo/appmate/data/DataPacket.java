package com.brivazo.appmate.data;

import java.util.Map;

/** One publish or subscribe part of a message to or from the AppMate log server. */
public class DataPacket {

    private String topic;
    private String session_id;
    private Map<String, Object> payload;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public void setPayload(Map<String, Object> payload) {
        this.payload = payload;
    }
}
