/*
 * Generic answer body whose type parameter T is the parsed data type, with plain getters and
 * setters for each field. The Builder copies the fields one by one, and build makes a new Payload
 * on every call. One builder can therefore produce several separate payloads, which share only the
 * data object.
 */
package com.brivazo.mwpsdk.domain;

import java.io.Serializable;

/**
 * The gateway's answer body: {"api": ..., "v": ..., "ret": "SUCCESS", "msg": ..., "data": {...}}.
 * ret is "SUCCESS" for a successful call, else an error code.
 */
public class Payload<T> implements Serializable {

    private String api;
    private String v;
    private String ret;
    private String msg;
    /**
     * Serializing a Payload also writes data, so at run time the data object must itself be
     * serializable.
     */
    private T data;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The builder keeps its own Payload, so nothing done through it changes this object.
     */
    public Builder<T> newBuilder() {
        return new Builder<T>(this);
    }

    @Override
    public String toString() {
        // data is left out of the text.
        return "Payload{api='" + api + "', v='" + v + "', ret='" + ret + "', msg='" + msg + "'}";
    }

    /**
     * Builds a copy; the data object itself is shared.
     */
    public static class Builder<T> {
        private final Payload<T> payload = new Payload<T>();

        public Builder() {
        }

        Builder(Payload<T> source) {
            payload.api = source.api;
            payload.v = source.v;
            payload.ret = source.ret;
            payload.msg = source.msg;
            payload.data = source.data;
        }

        /**
         * Sets api and v together and returns the builder so calls can chain.
         */
        public Builder<T> apiAndVersion(String api, String v) {
            payload.api = api;
            payload.v = v;
            return this;
        }

        public Builder<T> ret(String ret) {
            payload.ret = ret;
            return this;
        }

        public Builder<T> msg(String msg) {
            payload.msg = msg;
            return this;
        }

        public Builder<T> data(T data) {
            payload.data = data;
            return this;
        }

        /**
         * Each call makes a new copy. For example, build(), then ret("X"), then build() again
         * gives two payloads, and the first keeps the old ret.
         */
        public Payload<T> build() {
            Payload<T> copy = new Payload<T>();
            copy.api = payload.api;
            copy.v = payload.v;
            copy.ret = payload.ret;
            copy.msg = payload.msg;
            copy.data = payload.data;
            return copy;
        }
    }
}
