package com.bellano.api;

/**
 * Callback interface for API responses.
 */
public interface ApiCallback<T> {
    /**
     * Receives the result of a successful request.
     */
    public void onSuccess(T data);
    /**
     * Receives the code and message of a failed request.
     */
    public void onFailure(int errorCode, String errorMsg);
}
