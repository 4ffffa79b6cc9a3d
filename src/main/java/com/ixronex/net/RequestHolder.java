/*
 * Mutable record tying an HttpRequest to its listener, Volley request, retry count, cancel flag
 * and priority ordinal.
 */
package com.ixronex.net;

import com.android.volley.Request;

/**
 * 请求的包装类.
 */
class RequestHolder {

    HttpRequest request = null;
    TransferListener listener = null;
    Request<?> volleyRequest = null;
    int retryCount = 0;
    boolean cancelled = false;
    int priority = Request.Priority.NORMAL.ordinal();

    public RequestHolder() {
    }

}
