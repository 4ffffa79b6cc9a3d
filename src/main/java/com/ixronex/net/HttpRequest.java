package com.ixronex.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable view of a request assembled by Builder. The headers map is the Builder's own instance,
 * not a copy, so later addHeader calls on the same Builder show up here.
 */
public final class HttpRequest {

    private final String method;

    private final String url;

    private final Map<String, String> headers;

    private final Object tag;

    private final boolean shouldCache;

    private final int maxRetries;

    private final RequestBody body;

    private final Converter parser;

    private final boolean followRedirects;

    private HttpRequest(HttpRequest.Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
        // Never null after construction; an empty map stands in when the builder holds none.
        this.headers = builder.headers != null ? builder.headers : new HashMap<String, String>();
        // With no tag set, the request itself becomes the tag, so getTag never returns null.
        this.tag = builder.tag != null ? builder.tag : this;
        this.shouldCache = builder.shouldCache;
        this.body = builder.body;
        this.maxRetries = builder.maxRetries;
        this.parser = builder.parser;
        this.followRedirects = builder.followRedirects;
    }

    /**
     * Returns the URL this request would like to load.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns the method to retrieve this request.
     */
    public String getMethod() {
        return method;
    }

    /**
     * Returns the headers that should be sent to retrieve this request.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public RequestBody getBody() {
        return body;
    }

    public Object getTag() {
        return tag;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public Converter getParser() {
        return parser;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public static class Builder {

        /**
         * Defaults: GET with no body, caching off, one retry, redirects not followed.
         */
        private String method = "GET";

        private String url;

        private Map<String, String> headers = new HashMap<String, String>();

        private RequestBody body;

        private boolean shouldCache = false;

        private int maxRetries = 1;

        private Converter parser;

        private Object tag;

        private boolean followRedirects = false;

        public Builder() {
        }

        public Builder setUrl(String url) {
            if (url == null) throw new IllegalArgumentException("url == null");
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            // A null map resets to an empty one so addHeader keeps working.
            this.headers = headers == null ? new HashMap<String, String>() : headers;
            return this;
        }

        public Builder setShouldCache(boolean shouldCache) {
            this.shouldCache = shouldCache;
            return this;
        }

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setParser(Converter parser) {
            this.parser = parser;
            return this;
        }

        public Builder setFollowRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        /**
         * Sets the method of this request to GET without a body.
         */
        public Builder get() {
            return method("GET", null);
        }

        /**
         * Sets the method of this request to POST with the given body.
         */
        public Builder post(RequestBody body) {
            return method("POST", body);
        }

        /**
         * Sets the method and body of this request.
         *
         * @throws IllegalArgumentException if {@code method} is empty or does not permit a body.
         */
        public Builder method(String method, RequestBody body) {
            // A null body is accepted for any method, including POST.
            if (method == null || method.length() == 0) {
                throw new IllegalArgumentException("method == null || method.length() == 0");
            }
            // Only POST, PUT, PATCH and DELETE may carry a body. The match is case-sensitive, so
            // "post" with a body is rejected.
            if (body != null && !HttpRequest.hasRequestBody(method)) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        /**
         * Attaches {@code tag} to the request. If the tag is unspecified or null,
         * the request itself is used as the tag.
         */
        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public HttpRequest build() {
            // url is the only required field. setUrl rejects null, so this fails only when setUrl
            // was never called.
            if (url == null) throw new IllegalStateException("url == null");
            return new HttpRequest(this);
        }
    }

    /**
     * Returns true if the given method may carry a request body.
     */
    private static boolean hasRequestBody(String method) {
        // Exact, case-sensitive comparison against upper-case names.
        return method.equals("POST")
                || method.equals("PUT")
                || method.equals("PATCH")
                || method.equals("DELETE");
    }
}
