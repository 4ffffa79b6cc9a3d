/*
 * Mutable per-request record shared with the network code. ApiRequestHandler writes the result
 * fields into it and reads timings, headers and DNS data from it for stats.
 */
package com.bellano.api;

import java.util.Map;

public final class RequestInfo {
    public long startTime;
    public long endTime;
    public long readTime;
    public long writeTime;
    public int resultCode;
    public int statusCode;
    public String responseTag;
    public String successChannel;
    public String failChannel;
    public String channel;
    public int errorCount;
    public int errorType;
    public String errorDetail;
    public Map<String, String> requestHeaders;
    public Map<String, String> responseHeaders;
    public boolean httpDnsUsed;
    public String httpDnsHost;
    public String httpDnsIp;
    public String blockPath;
    public String requestId;
    public int connectivityType;
    /**
     * -1 means unset. reportStats adds HTTP DNS keys only for other values.
     */
    public int httpDnsType = -1;
    public boolean internalError;

    /**
     * Package-private, so only this package can create records.
     */
    RequestInfo() {
    }
}
