package com.brivazo.mwcs.library.model;

/**
 * Connection timings of one session, filled in by the native layer (milliseconds).
 */
public class SessionMetrics {
    public long startConnectTime;
    public long connectedTime;

    public long getStartConnectTime() {
        return startConnectTime;
    }

    public long getConnectedTime() {
        return connectedTime;
    }
}
