/*
 * A single request: attach an `RpcCallback`, then submit or cancel it. Headers arrive as key/value
 * pairs, the body as byte chunks, and the call ends with a completion code.
 */
package com.brivazo.mwcs.library;

import com.brivazo.mwcs.library.model.RequestMetrics;
import com.brivazo.mwcs.library.status.CompleteCode;

/** 单个请求的接口 */
public interface RpcCall {

    Request2 request();

    void setResponseCallback(RpcCallback callback);

    void submit();

    int cancelRequest(boolean mayInterruptIfRunning);

    RequestMetrics getRequestMetrics();

    long getStreamId();

    public interface RpcCallback {

        /** complete */
        void onComplete(RpcCall call, CompleteCode status);

        /** headers */
        void onHeader(RpcCall call, String key, String value);

        /** data */
        void onData(RpcCall call, byte[] data);
    }
}
