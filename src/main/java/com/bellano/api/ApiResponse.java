/*
 * Result of one API call, built through ResponseBuilder: the constructor copies the builder's
 * fields once and folds the error-display flags and messages into an ErrorPolicy that the isShow
 * and message getters read. The getters fall back to showing errors and to empty messages when no
 * policy exists, which only the no-argument constructor allows.
 */
package com.bellano.api;

import android.text.TextUtils;

public final class ApiResponse<T> {
    private T data;

    // BIZ code
    private int statusCode;
    private String message;

    /**
     * Set only through the builder and read by package code via isFromCache.
     */
    private boolean fromCache = false;

    private RequestInfo requestInfo;

    // interceptor
    private ApiCallback<T> listener;

    private ErrorPolicy errorPolicy;

    /**
     * Leaves errorPolicy null, so the policy getters return their defaults.
     */
    protected ApiResponse() {
    }

    protected ApiResponse(ResponseBuilder<T> builder) {
        data = builder.data;
        statusCode = builder.statusCode;
        message = builder.message;
        requestInfo = builder.requestInfo;
        listener = builder.listener;
        errorPolicy =
                new ErrorPolicy(builder.showError, builder.showToast,
                        builder.netErrorMessage, builder.serverErrorMessage);

        fromCache = builder.fromCache;
    }

    public T getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * A null or empty message is replaced by "" and stored, so this never returns null.
     */
    public String getMessage() {
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        return message;
    }

    public boolean isShowError() {
        if (errorPolicy != null) {
            return errorPolicy.isShowError();
        }
        return true;
    }

    public boolean isShowToast() {
        if (errorPolicy != null) {
            return errorPolicy.isShowToast();
        }
        return true;
    }

    public String getNetErrorMessage() {
        if (errorPolicy != null) {
            return errorPolicy.getNetErrorMessage();
        }
        return "";
    }

    public String getServerErrorMessage() {
        if (errorPolicy != null) {
            return errorPolicy.getServerErrorMessage();
        }
        return "";
    }

    boolean isFromCache() {
        return fromCache;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public ApiCallback<T> getListener() {
        return listener;
    }

    /**
     * Every field starts at a default, with errors and toasts shown and empty messages, and each
     * setter returns the builder so calls can chain.
     */
    public static class ResponseBuilder<T> {
        public T data;

        public int statusCode;
        public String message;

        public boolean showError;
        public boolean showToast;

        private boolean fromCache;

        public RequestInfo requestInfo;

        public ApiCallback<T> listener;

        public String netErrorMessage;
        public String serverErrorMessage;

        public ResponseBuilder() {
            data = null;

            statusCode = 0;
            message = "";

            showError = true;
            showToast = true;

            fromCache = false;

            requestInfo = null;

            listener = null;

            netErrorMessage = "";
            serverErrorMessage = "";
        }

        public ResponseBuilder setData(T data) {
            this.data = data;

            return this;
        }

        public ResponseBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;

            return this;
        }

        public ResponseBuilder setMessage(String message) {
            this.message = message;

            return this;
        }

        public ResponseBuilder setShowError(boolean showError) {
            this.showError = showError;

            return this;
        }

        public ResponseBuilder setShowToast(boolean showToast) {
            this.showToast = showToast;

            return this;
        }

        public ResponseBuilder setRequestInfo(RequestInfo requestInfo) {
            this.requestInfo = requestInfo;

            return this;
        }

        public ResponseBuilder setListener(ApiCallback<T> listener) {
            this.listener = listener;

            return this;
        }

        /**
         * Null or empty text is ignored and the previous value is kept; e.g.
         * setNetErrorMessage("") after setNetErrorMessage("x") still holds "x".
         */
        public ResponseBuilder setNetErrorMessage(String netErrorMessage) {
            if (!TextUtils.isEmpty(netErrorMessage)) {
                this.netErrorMessage = netErrorMessage;
            }

            return this;
        }

        /**
         * Same rule as the net message: empty input never replaces the current value, which starts
         * as "".
         */
        public ResponseBuilder setServerErrorMessage(String serverErrorMessage) {
            if (!TextUtils.isEmpty(serverErrorMessage)) {
                this.serverErrorMessage = serverErrorMessage;
            }

            return this;
        }

        public ResponseBuilder setFromCache(boolean fromCache) {
            this.fromCache = fromCache;

            return this;
        }

        /**
         * Each call creates a new response from the current field values, so a builder can be
         * changed and built again.
         */
        public ApiResponse build() {
            final ApiResponse<T> response = new ApiResponse<T>(this);

            return response;
        }
    }
}
