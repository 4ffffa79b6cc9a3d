/*
 * Turns HttpRequests into Volley requests and adds them to one queue. Each asynchronous request is
 * kept in the calls map under its id until it ends. send records a Call and hands it to enqueue,
 * which builds the Volley request for the result class in createRequest. The listeners set up in
 * enqueue deliver to the callback and then drop the Call. A callback that reports a failure
 * through onRequestFailed gets the same Call enqueued again while retries remain. executeSync
 * skips the map and waits on a RequestFuture instead.
 */
package com.ixronex.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The {@link HttpExecutor} on Volley: every client sends through the process-wide queue of
 * {@link RequestQueueHolder}, over {@link CustomHttpStack}.
 */
public class NetworkClient implements HttpExecutor {

    /**
     * Static, so ids are distinct across every client in the process; the first id is 1.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    /**
     * Set only by getInstance; clients made by the factory are other objects with their own calls
     * map.
     */
    private static NetworkClient instance;

    private final ExecutorConfig config;
    private final RequestQueue queue;
    /**
     * A ConcurrentHashMap, so entries can be put, read and removed from different threads.
     */
    private final Map<Integer, Call<?>> calls = new ConcurrentHashMap<Integer, Call<?>>();

    /** What a request needs to be sent again. */
    private static class Call<T> extends RequestHolder {
        /**
         * clazz picks the request class in createRequest; retryListener goes to the retry policy
         * of each attempt.
         */
        Class<T> clazz;
        ResponseCallback<T> callback;
        RetryListener retryListener;
    }

    NetworkClient(Context context, ExecutorConfig config) {
        this.config = config;
        // Only the application context is passed on, so a passed Activity is not kept by the
        // queue.
        queue = RequestQueueHolder.getInstance(new NetConfig(context.getApplicationContext(), null, config.timeout))
                .getRequestQueue();
    }

    /** One shared client; the config of the first call counts (null for the defaults). */
    public static synchronized NetworkClient getInstance(Context context, ExecutorConfig config) {
        if (instance == null) {
            instance = new NetworkClient(context, config != null ? config : new ExecutorConfig());
        }
        return instance;
    }

    @Override
    public int generateId() {
        return ids.incrementAndGet();
    }

    @Override
    public void cancel(int id) {
        // Removing first makes a repeat cancel, or a cancel after the request ended, do nothing.
        // Setting cancelled stops onRequestFailed from resending.
        Call<?> call = calls.remove(id);
        if (call != null) {
            call.cancelled = true;
            call.volleyRequest.cancel();
        }
    }

    @Override
    public <T> void send(int id, HttpRequest request, Class<T> clazz, ResponseCallback<T> callback,
                         TransferListener listener, boolean highPriority, RetryListener retryListener) {
        Call<T> call = new Call<T>();
        call.request = request;
        call.listener = listener;
        // Stored as the Priority ordinal and turned back with values() in enqueue.
        call.priority = (highPriority ? Request.Priority.HIGH : Request.Priority.NORMAL).ordinal();
        call.clazz = clazz;
        call.callback = callback;
        call.retryListener = retryListener;
        // Put before enqueue, so the Call is present when any listener runs. An id already in use
        // is replaced, and the old request's listeners leave the new entry alone.
        calls.put(id, call);
        enqueue(id, call);
    }

    @Override
    public <T> void send(int id, HttpRequest request, Class<T> clazz, ResponseCallback<T> callback,
                         TransferListener listener, boolean highPriority) {
        send(id, request, clazz, callback, listener, highPriority, null);
    }

    @Override
    public <T> void send(int id, HttpRequest request, ResponseCallback<T> callback, TransferListener listener,
                         boolean highPriority) {
        // The class comes from the callback's declared type argument; a new
        // ResponseCallback<JSONObject>() gets a MsgPackJsonRequest.
        send(id, request, NetworkClient.<T>typeOf(callback), callback, listener, highPriority, null);
    }

    @Override
    public <T> void send(HttpRequest request, ResponseCallback<T> callback, TransferListener listener) {
        send(generateId(), request, callback, listener, false);
    }

    @Override
    public <T> void execute(HttpRequest request, ResponseCallback<T> callback) {
        send(request, callback, null);
    }

    @Override
    public <T> void execute(int id, HttpRequest request, ResponseCallback<T> callback, TransferListener listener,
                            boolean highPriority) {
        send(id, request, callback, listener, highPriority);
    }

    @Override
    public <T> T executeSync(HttpRequest request, Class<T> clazz, long timeoutMs)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestSync(request, clazz, timeoutMs);
    }

    public <T> T requestSync(HttpRequest request, Class<T> clazz, long timeoutMs)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The future is both listener and error listener, so get returns the parsed result or
        // throws an ExecutionException wrapping the VolleyError.
        RequestFuture<T> future = RequestFuture.newFuture();
        Request<T> volleyRequest = createRequest(request, clazz, null, future, future);
        future.setRequest(volleyRequest);
        // Only Volley's own retries apply here: nothing enters calls, so cancel and
        // onRequestFailed do not reach this request.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(config.timeout, request.getMaxRetries(),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(volleyRequest);
        // timeoutMs bounds this thread's wait; config.timeout bounds each socket attempt.
        return future.get(timeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onRequestFinished(int id) {
        calls.remove(id);
    }

    @Override
    public void suspendRequest(int id) {
        // The Call is dropped, so a later cancel or onRequestFailed with this id does nothing.
        calls.remove(id);
    }

    @Override
    public boolean onRequestFailed(int id, boolean serverResponded) {
        Call<?> call = calls.get(id);
        // With maxRetries 2, the failures seen at retryCount 0 and 1 are resent, and the third, at
        // 2, is reported and the entry removed.
        if (call == null || call.cancelled || serverResponded || call.retryCount >= call.request.getMaxRetries()) {
            calls.remove(id);
            return false;
        }
        call.retryCount++;
        // The Call stays in the map; enqueue makes a new Volley request with new listeners and
        // stores it in call.volleyRequest.
        enqueue(id, call);
        return true;
    }

    private <T> void enqueue(final int id, final Call<T> call) {
        // Holds the request these listeners belong to; it is an array so the anonymous classes can
        // see a value set after they are made.
        final Request<?>[] sent = new Request<?>[1];
        Response.Listener<T> onResponse = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // The two-argument remove drops the entry only while it is still this Call, so a
                // newer send under the same id is kept.
                calls.remove(id, call);
                call.callback.onSuccess(response);
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A parse error comes from a body that did arrive, so it counts as status 200.
                int status = error instanceof ParseError ? 200
                        : error.networkResponse != null ? error.networkResponse.statusCode : 0;
                // The class name stands in for a missing message, so onFailure gets a non-null
                // message.
                String message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
                // A ResponseHandler gets the full error first, then onFailure like any other
                // callback.
                if (call.callback instanceof ResponseHandler) {
                    ((ResponseHandler<T>) call.callback).onError(new AMResponseError(status, message, error));
                }
                call.callback.onFailure(status, message);
                // Unless the callback had it sent again, the request is over.
                if (call.volleyRequest == sent[0]) {
                    // If the callback resent the request, call.volleyRequest is the new attempt
                    // and the entry stays. If it called onRequestFinished, the entry is already
                    // gone.
                    calls.remove(id, call);
                }
            }
        };
        Request<T> volleyRequest = createRequest(call.request, call.clazz, call.listener, onResponse, onError);
        volleyRequest.setTag(id);
        // A new policy object for each enqueue, so no retry state carries over from an earlier
        // attempt.
        volleyRequest.setRetryPolicy(new CallbackRetryPolicy(config.timeout, call.request.getMaxRetries(),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT, call.retryListener));
        // createRequest returns either a BaseRequest or, for JSONObject, a MsgPackJsonRequest;
        // these two branches cover both.
        Request.Priority priority = Request.Priority.values()[call.priority];
        if (volleyRequest instanceof BaseRequest) {
            ((BaseRequest<T>) volleyRequest).setPriority(priority);
        } else {
            ((MsgPackJsonRequest) volleyRequest).setPriority(priority);
        }
        // Both are set before queue.add, so they are in place before any listener can run.
        sent[0] = volleyRequest;
        call.volleyRequest = volleyRequest;
        queue.add(volleyRequest);
    }

    @SuppressWarnings("unchecked")
    private <T> Request<T> createRequest(HttpRequest request, Class<T> clazz, TransferListener listener,
                                         Response.Listener<T> onResponse, Response.ErrorListener onError) {
        // A copy, so adding the default User-Agent leaves the HttpRequest's header map as it was.
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        if (config.userAgent != null && !headers.containsKey("User-Agent")) {
            headers.put("User-Agent", config.userAgent);
        }
        String url = request.getUrl();
        // This request type gets no method, TransferListener or redirect setting; only the URL,
        // headers, body and cache flag carry over.
        if (clazz == JSONObject.class) {
            MsgPackJsonRequest json = new MsgPackJsonRequest(url, headers, (Response.Listener<JSONObject>) onResponse, onError);
            json.setRequestBody(request.getBody());
            json.setCacheable(request.shouldCache());
            json.setShouldCache(request.shouldCache());
            return (Request<T>) json;
        }
        // The Volley method is the index of the method name in CustomHttpStack.METHODS; a name not
        // in that array gives -1.
        int method = Arrays.asList(CustomHttpStack.METHODS).indexOf(request.getMethod());
        BaseRequest<?> typed;
        if (clazz == String.class) {
            typed = new StringRequest(method, url, headers, (Response.Listener<String>) onResponse, onError);
        } else if (clazz == byte[].class) {
            typed = new BinaryRequest(method, url, headers, (Response.Listener<byte[]>) onResponse, onError);
        } else {
            // Any other class is filled by TypedRequest, with the request's parser as its
            // converter.
            TypedRequest<T> object = new TypedRequest<T>(method, url, clazz, headers, onResponse, onError);
            object.setConverter(request.getParser());
            typed = object;
        }
        // Set directly on the object after construction, the same way for all three BaseRequest
        // kinds.
        typed.requestBody = request.getBody();
        typed.transferListener = listener;
        typed.followRedirects = request.isFollowRedirects();
        typed.setShouldCache(request.shouldCache());
        return (Request<T>) typed;
    }

    /** The type argument the callback's class gives ResponseCallback; String when it gives none. */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> typeOf(ResponseCallback<?> callback) {
        // Walks up from the callback's class through its superclasses, checking each class's own
        // interfaces and then its generic superclass. For class Foo implements
        // HttpCallback<JSONObject>, JSONObject.class is found at Foo.
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            List<Type> supertypes = new ArrayList<Type>(Arrays.asList(c.getGenericInterfaces()));
            supertypes.add(c.getGenericSuperclass());
            for (Type type : supertypes) {
                if (type instanceof ParameterizedType
                        && ResponseCallback.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())) {
                    Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                    // A type variable or parameterized argument, such as T or List<String>, is
                    // skipped and the search goes on.
                    if (argument instanceof Class) {
                        return (Class<T>) argument;
                    }
                }
            }
        }
        // Also reached by a lambda or a raw callback, whose class declares no type argument.
        return (Class<T>) String.class;
    }
}
