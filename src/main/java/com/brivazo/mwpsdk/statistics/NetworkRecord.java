/*
 * A mutable holder that callers fill through one setter per field and then pass to
 * NetworkRecorder. Only extras can be read back, and getExtras returns the live map. toString
 * prints the url, host, status, duration, byte counts and extras, but no phase timestamps and
 * neither OkHttp object.
 */
package com.brivazo.mwpsdk.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * One finished exchange as NetworkRecorder keeps it: the request and response snapshots, the
 * timings in milliseconds, the sizes and extra details (e.g. "mwcs_detail").
 */
public class NetworkRecord {
    /**
     * The setters store these OkHttp objects by reference.
     */
    private okhttp3.Request request;
    private okhttp3.Response response;
    private String host;
    private String url;
    private int statusCode;
    /**
     * Set independently; nothing here derives it from startMs and endMs.
     */
    private long durationMs;
    /**
     * Start and end markers for each phase, taken as the caller measured them. Nothing checks that
     * a start precedes its end, and a setter that is never called leaves its value at 0.
     */
    private long startMs;
    private long dnsStartMs;
    private long dnsEndMs;
    private long connectStartMs;
    private long connectEndMs;
    private long tlsStartMs;
    private long tlsEndMs;
    private long requestStartMs;
    private long requestEndMs;
    private long responseStartMs;
    private long responseEndMs;
    private long endMs;
    /**
     * Byte counts as given by the caller; both are 0 until set.
     */
    private long sentBytes;
    private long receivedBytes;
    /**
     * Final and created with the record, so getExtras never returns null. Callers write straight
     * into this HashMap, which has no locking of its own.
     */
    private final Map<String, Object> extras = new HashMap<String, Object>();

    public void setRequest(okhttp3.Request request) {
        this.request = request;
    }

    public void setResponse(okhttp3.Response response) {
        this.response = response;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setStartMs(long startMs) {
        this.startMs = startMs;
    }

    public void setDnsStartMs(long dnsStartMs) {
        this.dnsStartMs = dnsStartMs;
    }

    public void setDnsEndMs(long dnsEndMs) {
        this.dnsEndMs = dnsEndMs;
    }

    public void setConnectStartMs(long connectStartMs) {
        this.connectStartMs = connectStartMs;
    }

    public void setConnectEndMs(long connectEndMs) {
        this.connectEndMs = connectEndMs;
    }

    public void setTlsStartMs(long tlsStartMs) {
        this.tlsStartMs = tlsStartMs;
    }

    public void setTlsEndMs(long tlsEndMs) {
        this.tlsEndMs = tlsEndMs;
    }

    public void setRequestStartMs(long requestStartMs) {
        this.requestStartMs = requestStartMs;
    }

    public void setRequestEndMs(long requestEndMs) {
        this.requestEndMs = requestEndMs;
    }

    public void setResponseStartMs(long responseStartMs) {
        this.responseStartMs = responseStartMs;
    }

    public void setResponseEndMs(long responseEndMs) {
        this.responseEndMs = responseEndMs;
    }

    public void setEndMs(long endMs) {
        this.endMs = endMs;
    }

    public void setSentBytes(long sentBytes) {
        this.sentBytes = sentBytes;
    }

    public void setReceivedBytes(long receivedBytes) {
        this.receivedBytes = receivedBytes;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "NetworkRecord{url=" + url + ", host=" + host + ", statusCode=" + statusCode
                + ", durationMs=" + durationMs + ", sent=" + sentBytes + ", received=" + receivedBytes
                + ", extras=" + extras + '}';
    }
}
