/*
 * Holds one pushed message, built only through Builder because the constructor is private. build
 * copies the builder's six fields into final fields at that moment, so later builder calls don't
 * alter a message already built. The headers map and body array are shared by reference, not
 * copied.
 */
package com.brivazo.mwcs.library.push;

import java.util.Map;

/**
 * One message the server pushed over the long link.
 */
public class PushMessage {
    private final int bizCode;
    private final Map<Integer, String> headers;
    private final int seq;
    private final int timestamp;
    /**
     * This value is only stored; nothing in this class decodes the body according to it.
     */
    private final int compression;
    private final byte[] body;

    private PushMessage(Builder builder) {
        this.bizCode = builder.bizCode;
        this.headers = builder.headers;
        this.seq = builder.seq;
        this.timestamp = builder.timestamp;
        this.compression = builder.compression;
        this.body = builder.body;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getBizCode() {
        return bizCode;
    }

    public Map<Integer, String> getHeaders() {
        return headers;
    }

    public int getSeq() {
        return seq;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getCompression() {
        return compression;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Each setter returns the builder so calls can chain. A field that is never set keeps its Java
     * default: 0 for the ints, null for headers and body.
     */
    public static class Builder {
        private int bizCode;
        private Map<Integer, String> headers;
        private int seq;
        private int timestamp;
        private int compression;
        private byte[] body;

        public Builder bizCode(int bizCode) {
            this.bizCode = bizCode;
            return this;
        }

        public Builder headers(Map<Integer, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder seq(int seq) {
            this.seq = seq;
            return this;
        }

        public Builder timestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder compression(int compression) {
            this.compression = compression;
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        /**
         * Can be called repeatedly; each call makes a new message from the builder's current
         * fields.
         */
        public PushMessage build() {
            return new PushMessage(this);
        }
    }
}
