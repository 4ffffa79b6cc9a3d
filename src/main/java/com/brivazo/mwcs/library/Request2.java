/*
 * Holds one outgoing request: URL, body bytes, method (default "POST"), string headers and an
 * optional tag. Callers set these on the nested Builder and call build(), which throws if no URL
 * was set; the Request2 constructor then takes the builder's values. newBuilder() starts a new
 * Builder from an existing request, with its own header map, so a changed copy can be built
 * without touching the original's headers.
 */
package com.brivazo.mwcs.library;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Request2 {
    private URL url;
    private byte[] body;
    private Map<String, String> headers;
    private Object tag;
    private int timeoutSeconds = 15;
    private String method = "POST";


    /**
     * Keeps a reference to the builder's header map rather than copying it, so headers added later
     * through the same Builder also show up in this request. The builder's tag is stored here, but
     * timeoutSeconds keeps its field default of 15.
     */
    public Request2(Builder builder) {
        this.url = builder.url;
        this.body = builder.body;
        this.method = builder.method;
        this.headers = builder.headers;
        this.tag = builder.tag;
    }

    public Map<String, String> getHeaders() {
        // Returns a read-only view: callers cannot add or remove entries, but later changes to the
        // backing map are still visible through it.
        return Collections.unmodifiableMap(headers);
    }

    public String getUrlString() {
        // A URL is null only when the request was made by calling the constructor directly with a
        // builder that has no URL, because build() rejects that case.
        if (url != null) {
            return url.toString();
        }
        return null;
    }

    public URL getUrl() {
        return url;
    }

    public byte[] getBody() {
        return body;
    }

    public String getMethod() {
        return method;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        // The body is decoded with the platform default charset, and a null body prints as an
        // empty string.
        return "Request{" + "URL=" + url + ", headers=" + headers + ", data="
               + (body != null ? new String(body) : "") + '}';
    }

    public static class Builder {
        private URL url;
        private byte[] body;
        private String method = "POST";
        private final Map<String, String> headers = new HashMap<String, String>();
        private Object tag;

        public Builder() {
        }

        /**
         * Copies URL, method and body into the new builder and puts the request's headers into the
         * builder's own map. The body array itself is shared, not cloned, and the tag is not
         * carried over.
         */
        private Builder(Request2 request) {
            this.url = request.url;
            this.method = request.method;
            this.body = request.body;
            this.method = request.method;
            this.headers.putAll(request.getHeaders());
        }

        public Builder url(String url){
            try {
                // Any parsing failure, such as a string with no protocol, becomes an
                // IllegalArgumentException that names the bad input but does not attach the
                // original cause.
                this.url = new URL(url);
            } catch (Throwable t) {
                throw new IllegalArgumentException("unexpected url: " + url);
            }
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder body(byte[] data) {
            this.body = data;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            // A null map is ignored, and entries are merged, so a key that is already present
            // takes the new value.
            if (headers == null) return this;
            this.headers.putAll(headers);
            return this;
        }

        public Builder header(String key, String value) {
            // A pair with a null key or a null value is skipped without error, and a repeated key
            // replaces the earlier value.
            if (key == null || value == null) return this;
            headers.put(key, value);
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Request2 build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request2(this);
        }
    }

}
