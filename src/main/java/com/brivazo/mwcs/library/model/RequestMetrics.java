package com.brivazo.mwcs.library.model;

/**
 * Timings of one request on a session, filled in by the native layer (milliseconds).
 */
public class RequestMetrics {
    public long startRequestTime;
    public long receiveHeaderTime;
    public long receiveDataTime;
    public long completeTime;

    public long getStartRequestTime() {
        return startRequestTime;
    }

    public long getReceiveHeaderTime() {
        return receiveHeaderTime;
    }

    public long getReceiveDataTime() {
        return receiveDataTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }
}
