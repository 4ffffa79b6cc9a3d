/*
 * Immutable per-domain settings, collected by a Builder that takes a host and merges header and
 * query maps. build copies the maps, so the result does not change when the builder is used again.
 */
package com.brivazo.mwpsdk.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A business domain: its own host plus headers and query parameters added to its requests.
 */
public final class RemoteBizDomain {

    private final String host;
    private final Map<String, String> headers;
    private final Map<String, String> query;

    private RemoteBizDomain(Builder builder) {
        host = builder.host;
        // Copied, then wrapped: later calls on the same Builder, or a second build, leave this
        // instance's maps unchanged, and callers of getHeaders cannot modify them.
        headers = Collections.unmodifiableMap(new HashMap<String, String>(builder.headers));
        query = Collections.unmodifiableMap(new HashMap<String, String>(builder.query));
    }

    public String getHost() {
        return host;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQuery() {
        return query;
    }

    @Override
    public String toString() {
        return "RemoteBizDomain{host='" + host + "', headers=" + headers + ", query=" + query + '}';
    }

    public static final class Builder {
        private String host;
        private final Map<String, String> headers = new HashMap<String, String>();
        private final Map<String, String> query = new HashMap<String, String>();

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        /**
         * Adds to the headers given before; null adds nothing.
         */
        public Builder headers(Map<String, String> headers) {
            // Merging uses putAll, so a key given twice keeps its last value: headers({a=1}) then
            // headers({a=2, b=3}) leaves {a=2, b=3}.
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        public Builder query(Map<String, String> query) {
            // Follows the same merge rule as headers: null is skipped and a repeated key keeps its
            // last value.
            if (query != null) {
                this.query.putAll(query);
            }
            return this;
        }

        public RemoteBizDomain build() {
            return new RemoteBizDomain(this);
        }
    }
}
