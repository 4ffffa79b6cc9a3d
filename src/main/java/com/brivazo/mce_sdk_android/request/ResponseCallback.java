package com.brivazo.mce_sdk_android.request;

import com.brivazo.mce_sdk_android.MceError;

import java.util.Map;

/**
 * MceHttpClient always calls this map-based method, and calls it before the ResultCallback
 * overload whenever both apply.
 */
public interface ResponseCallback {
    /**
     * Called when a request finishes.
     *
     * @param data   the "data" map of the response, null on failure
     * @param error  the error, null on success
     * @param cached the flag the request was made with
     */
    void onResponse(Map<String, Object> data, MceError error, boolean cached);
}
