/*
 * Holds the result of a call: a numeric status code, a header map and body bytes, all filled in
 * through the nested Builder. EMPTY is one shared instance built with nothing set, so it has
 * status 0, no headers and a null body. isSuccessful() decides success from the "mw-ret" header
 * alone, not from the status code.
 */
package com.brivazo.mwcs.library;

import com.brivazo.mwcs.util.Preconditions;

import java.util.HashMap;
import java.util.Map;

public class Response2 {
    public static final Response2 EMPTY = new Response2.Builder().build();
    private volatile int statusCode;
    private Map<String,String> headers;
    private byte[] body;

    public Response2(Builder builder) {
        this.statusCode  = builder.statusCode;
        this.body = builder.body;
        this.headers = builder.headers;
    }

    public Map<String,String> getHeaders(){
        return headers;
    }

    public int getStatusCode(){
        return statusCode;
    }

    public byte[] getBody(){
        return body;
    }

    public boolean isSuccessful() {
        // Compares the value of "mw-ret" to "success" without regard to case, so "SUCCESS" or
        // "Success" returns true. A missing header, a null value or any other text returns false.
        return (headers != null && headers.containsKey("mw-ret") &&
                headers.get("mw-ret") != null && Preconditions.equal("SUCCESS".toLowerCase(), headers.get("mw-ret").toLowerCase()));
    }

    @Override
    public String toString(){
        return "Response{" + "status=" + statusCode +
                ", headers=" + headers
                + ", data=" + (body != null ? new String(body) : "") + '}';
    }

    public static class Builder{
        private int statusCode;
        private byte[] body;
        private final Map<String,String> headers = new HashMap<String,String>();

        public Builder(){}

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            if (headers == null) return this;
            // Entries are merged into the builder's own map; a null map is ignored and a repeated
            // key takes the later value.
            this.headers.putAll(headers);
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        public Response2 build() {
            return new Response2(this);
        }
    }

}
