/*
 * Adds a RequestResult delivery; MceHttpClient calls both methods on implementers.
 */
package com.brivazo.mce_sdk_android.request;

public interface ResultCallback extends ResponseCallback {
    void onResponse(RequestResult result);
}
