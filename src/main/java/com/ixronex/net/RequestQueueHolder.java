/*
 * Process-wide singleton that owns one Volley RequestQueue, built over CustomHttpStack with the
 * configured context. getInstance uses double-checked locking on a volatile field, so only the
 * config passed on the first call is ever used.
 */
package com.ixronex.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 私有的请求队列持有类.
 */
class RequestQueueHolder {

    private static volatile RequestQueueHolder instance;
    private NetConfig config = null;

    private RequestQueue requestQueue = null;

    private RequestQueueHolder(NetConfig config) {
        this.config = config;
        // The queue is created in the constructor, so every later getRequestQueue call returns
        // that same queue.
        requestQueue = getRequestQueue();
    }

    public static RequestQueueHolder getInstance(NetConfig config) {
        if (instance == null) {
            synchronized (RequestQueueHolder.class) {
                if (instance == null) {
                    instance = new RequestQueueHolder(config);
                }
            }
        }

        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            CustomHttpStack httpStack = new CustomHttpStack();
            requestQueue = Volley.newRequestQueue(config.context, httpStack);
        }

        return requestQueue;
    }

}
