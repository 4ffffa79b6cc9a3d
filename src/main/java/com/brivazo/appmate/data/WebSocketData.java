package com.brivazo.appmate.data;

/** A message on the AppMate log socket (JSON): what it publishes and what it subscribes to. */
public class WebSocketData {

    private DataPacket publish;
    private DataPacket subscribe;

    public DataPacket getPublish() {
        return publish;
    }

    public void setPublish(DataPacket publish) {
        this.publish = publish;
    }

    public DataPacket getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(DataPacket subscribe) {
        this.subscribe = subscribe;
    }
}
