/*
 * Holds the outcome of a request as either a JSON data string or an error, created only through
 * the two factories; a cached flag can be set afterwards.
 */
package com.brivazo.mce_sdk_android.request;

import com.brivazo.mce_sdk_android.MceError;

public class RequestResult {
    private String data = null;
    private MceError error = null;
    private boolean cached = false;

    private RequestResult() {
    }

    public static RequestResult ofData(String data) {
        RequestResult result = new RequestResult();
        result.data = data;
        return result;
    }

    public static RequestResult ofError(MceError error) {
        RequestResult result = new RequestResult();
        result.error = error;
        return result;
    }

    /**
     * Success means only that no error is set, so ofData(null) also succeeds; MceRequestExecutor
     * additionally checks getData for that case.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public String getData() {
        return data;
    }

    public MceError getError() {
        return error;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
