package com.ixronex.net;

/**
 * The failure handed to {@link ResponseHandler#onError}: the status code and message that
 * onFailure gets, with the Volley error as cause.
 */
public class AMResponseError extends Exception {

    public final int statusCode;

    public AMResponseError(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
