/*
 * Extends the transport trace with one call's request, response, stream id and per-phase
 * timestamps. Only the two byte counters are guarded by the object's lock, so stream code can add
 * to them while others read. The timing fields are plain public fields written directly; the
 * getters map them to phase spans, and some spans take the start of one phase and the end of
 * another.
 */
package com.brivazo.mwcs;

import com.brivazo.mwcs.library.Request2;
import com.brivazo.mwcs.library.Response2;

/**
 * Timings, route and sizes of one call, filled in by the call and its stream and reported through
 * AnalysisCallback.onStreamComplete, with the details of the transport it went over. Times are in
 * milliseconds.
 */
public class MwcsTrack extends StatsTraceTransport implements CallContext {
    public Request2 request;
    public Request2 originalRequest;
    public Response2 response;
    public String mode;
    public String protocol;
    public long streamId;
    public boolean connectionReused;

    public long callStartTime;
    public long endTime;
    public long dnsStartTime;
    public long dnsEndTime;
    public long requestHeadersStartTime;
    public long requestHeadersEndTime;
    public long requestBodyStartTime;
    public long requestBodyEndTime;
    public long responseHeadersStartTime;
    public long responseHeadersEndTime;
    public long responseBodyStartTime;
    public long responseBodyEndTime;

    private long sentBytes;
    private long receivedBytes;

    /**
     * Sent and received totals accumulate per call; e.g. addBytes(100) then addBytes(50) makes
     * getSentBytes() return 150.
     */
    public synchronized void addBytes(long bytes) {
        sentBytes += bytes;
    }

    public synchronized void addReadBytes(long bytes) {
        receivedBytes += bytes;
    }

    public Request2 getRequest() {
        return request;
    }

    public Response2 getResponse() {
        return response;
    }

    public String getUrl() {
        // Null while no request has been set.
        return request != null ? request.getUrlString() : null;
    }

    public long getStreamId() {
        return streamId;
    }

    public long getStartMs() {
        return callStartTime;
    }

    public long getEndMs() {
        return endTime;
    }

    public long getDnsStartMs() {
        return dnsStartTime;
    }

    public long getDnsEndMs() {
        return dnsEndTime;
    }

    public long getConnectStartMs() {
        // Connect and TLS times come from the fields inherited from StatsTraceTransport.
        return connectStartTime;
    }

    public long getConnectEndMs() {
        return connectEndTime;
    }

    public long getTlsStartMs() {
        return secureConnectStartTime;
    }

    public long getTlsEndMs() {
        return secureConnectEndTime;
    }

    public long getRequestStartMs() {
        // The request span runs from header start to body end, so it covers both phases; the
        // response span is built the same way.
        return requestHeadersStartTime;
    }

    public long getRequestEndMs() {
        return requestBodyEndTime;
    }

    public long getResponseStartMs() {
        return responseHeadersStartTime;
    }

    public long getResponseEndMs() {
        return responseBodyEndTime;
    }

    public synchronized long getSentBytes() {
        return sentBytes;
    }

    public synchronized long getReceivedBytes() {
        return receivedBytes;
    }

    @Override
    public String summary() {
        // Each span is end minus start, and unset times are 0; e.g. callStartTime 1000 and endTime
        // 1250 give total=250ms, but endTime left at 0 gives total=-1000ms.
        return "total=" + (endTime - callStartTime) + "ms"
                + " dns=" + (dnsEndTime - dnsStartTime) + "ms"
                + " connect=" + (connectEndTime - connectStartTime) + "ms"
                + " tls=" + (secureConnectEndTime - secureConnectStartTime) + "ms"
                + " reused=" + connectionReused;
    }

    @Override
    public String toString() {
        // Reads the byte counters through their synchronized getters.
        return "MwcsTrack{mode=" + mode + ", host=" + host + ", ip=" + remoteIp + ", port=" + remotePort
                + ", netStack=" + netStack + ", mlsVersion=" + mlsVersion
                + ", streamId=" + streamId + ", sent=" + getSentBytes()
                + ", received=" + getReceivedBytes() + '}';
    }
}
