package com.ixronex.net;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Sends {@link HttpRequest}s and hands the decoded response to a {@link ResponseCallback} on the
 * main thread. The response type is the given class, or else the callback's type argument:
 * String (the text), byte[] (the raw body), org.json.JSONObject, or any class Gson can fill.
 * A request is known by an id from {@link #generateId()}, which also becomes its Volley tag.
 */
public interface HttpExecutor {

    int generateId();

    /** Cancels the request with this id; its callback is not called. */
    void cancel(int id);

    <T> void send(int id, HttpRequest request, Class<T> clazz, ResponseCallback<T> callback,
                  TransferListener listener, boolean highPriority, RetryListener retryListener);

    <T> void send(int id, HttpRequest request, Class<T> clazz, ResponseCallback<T> callback,
                  TransferListener listener, boolean highPriority);

    <T> void send(int id, HttpRequest request, ResponseCallback<T> callback, TransferListener listener,
                  boolean highPriority);

    <T> void send(HttpRequest request, ResponseCallback<T> callback, TransferListener listener);

    <T> void execute(HttpRequest request, ResponseCallback<T> callback);

    <T> void execute(int id, HttpRequest request, ResponseCallback<T> callback, TransferListener listener,
                     boolean highPriority);

    /** Sends the request and waits up to timeoutMs for the response. Not on the main thread. */
    <T> T executeSync(HttpRequest request, Class<T> clazz, long timeoutMs)
            throws InterruptedException, ExecutionException, TimeoutException;

    /** The callback of request id is done with it. */
    void onRequestFinished(int id);

    /** The callback of request id holds it back (to be sent anew later); the executor lets it go. */
    void suspendRequest(int id);

    /**
     * The callback of request id met a failure. A transport failure (serverResponded false) is
     * sent again while the request's maxRetries allow, and then true is returned: the callback
     * will hear from the new attempt and should not report this failure.
     */
    boolean onRequestFailed(int id, boolean serverResponded);
}
