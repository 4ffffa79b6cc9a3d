/*
 * Holds one request's outcome: body bytes, status code, headers, success flag, error, timing and a
 * lazily created map of extras. The protocol and TLS accessors read fixed keys from that map, so
 * they return null until something stores those keys.
 */
package com.brivazo.mwpsdk.request;

import java.util.HashMap;
import java.util.Map;

public class Response2 {
    private byte[] body;
    private int statusCode;
    private Map<String, String> headers;
    private boolean successful;
    private Exception error;
    private Map<String, Object> extras;
    // 请求开始时间
    private long startTime;
    // 请求结束时间
    private long endTime;

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public Map<String, Object> getExtras() {
        // The map is created on first access, so callers can put into the result directly; it is
        // the live map, not a copy.
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        return extras;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** The protocol the answer came over, as the net factory put it in the extras. */
    public String getProtocolName() {
        // Casts the "protocol" extra, so a value that is not a String throws ClassCastException.
        return extras == null ? null : (String) extras.get("protocol");
    }

    /** The TLS version and cipher suite of a secure connection, or null. */
    public String getConnectionInfo() {
        if (extras == null || extras.get("tlsVersion") == null) {
            return null;
        }
        // String concatenation turns a missing cipher suite into the text "null", e.g. tlsVersion
        // "TLSv1.2" with no cipher suite gives "TLSv1.2/null".
        return extras.get("tlsVersion") + "/" + extras.get("cipherSuite");
    }
}
