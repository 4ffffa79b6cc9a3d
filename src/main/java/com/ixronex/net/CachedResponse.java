/*
 * Immutable record of a cached HTTP response: status code, cache key, headers, body bytes, a
 * staleness flag and an expiry time, assembled through the nested Builder. The private constructor
 * copies each Builder field once, so later Builder calls do not change an instance already built.
 * The data array is stored by reference, not copied.
 */
package com.ixronex.net;

import java.util.HashMap;
import java.util.Map;

public class CachedResponse {

    private final int statusCode;
    private final String key;
    private final Map<String, String> headers;
    private final byte[] data;
    private final boolean stale;
    private final long expiresAt;

    public static class Builder {

        private int statusCode;
        private String key;
        private Map<String, String> headers;
        private byte[] data;
        private boolean stale;
        private long expiresAt;

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /**
         * Always replaces the map with a new HashMap holding a copy of the entries, so later
         * changes to the caller's map do not reach the response. Null or empty input gives an
         * empty map, while never calling setHeaders leaves headers null.
         */
        public Builder setHeaders(Map<String, String> headers) {
            this.headers = new HashMap<String, String>();
            if (headers != null && headers.size() > 0) {
                this.headers.putAll(headers);
            }
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setStale(boolean stale) {
            this.stale = stale;
            return this;
        }

        public Builder setExpiresAt(long expiresAt) {
            this.expiresAt = expiresAt;
            return this;
        }

        public CachedResponse build() {
            return new CachedResponse(this);
        }
    }

    /**
     * Any field the Builder never set keeps its Java default: 0, null, false or 0L.
     */
    private CachedResponse(Builder builder) {
        statusCode = builder.statusCode;
        key = builder.key;
        headers = builder.headers;
        data = builder.data;
        stale = builder.stale;
        expiresAt = builder.expiresAt;
    }
}
