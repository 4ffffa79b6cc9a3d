/*
 * Response-handling contract: handleSuccess and handleError start from a built ApiResponse, while
 * parseResponse starts from the raw response text.
 */
package com.bellano.api;

public interface ApiRequester {
    <T> boolean handleSuccess(ApiResponse<T> response);

    <T> void handleError(ApiResponse<T> response);

    boolean parseResponse(String response, boolean showError, StringCallback callback, RequestInfo requestInfo, boolean showToast);
}
