/*
 * Carries one request's parameters, callback, response and statistics between the sender and the
 * caller; dispatch hands the response to the callback once.
 */
package com.brivazo.mwpsdk.request;

import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.callback.SwitchConfig;
import com.brivazo.mwpsdk.domain.RetryEntity;

public class NetTask {

    private final RemoteImpl switcher;
    private RetryEntity retryPolicy;
    private NetCallback callback;
    private NetStatEvent statistics;

    private Request2 params;
    private Response2 response;

    public NetTask(RemoteImpl switcher) {
        // Each task starts with its own RetryEntity(1) and a fresh NetStatEvent.
        this.retryPolicy = new RetryEntity(1);
        this.statistics = new NetStatEvent();

        this.switcher = switcher;
    }

    public SwitchConfig getSwitcher() {
        // Casts whatever RemoteImpl.getSwitch() returns, so a value that is not a SwitchConfig
        // throws ClassCastException here.
        return (SwitchConfig) switcher.getSwitch();
    }

    public Request2 getParams() {
        return params;
    }

    public void setParams(Request2 params) {
        this.params = params;
    }

    public void setCallback(NetCallback callback) {
        this.callback = callback;
    }

    public void setResponse(Response2 response) {
        this.response = response;
    }

    public Response2 getResponse() {
        return response;
    }

    public NetStatEvent getStatistics() {
        return statistics;
    }

    public void dispatch() {
        // The callback is cleared after use, so repeated dispatch calls deliver nothing more; the
        // response passed is null if setResponse was never called.
        if (callback != null) {
            callback.onResponse(response);
            callback = null;
        }
    }
}
