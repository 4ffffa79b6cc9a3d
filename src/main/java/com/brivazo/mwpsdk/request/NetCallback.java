/*
 * NetTask.dispatch hands the finished request's Response2 here, then drops its callback reference.
 */
package com.brivazo.mwpsdk.request;

public interface NetCallback {

    void onResponse(Response2 response);
}
