package com.brivazo.mwcs;

import com.brivazo.mwcs.library.Request2;
import com.brivazo.mwcs.library.Response2;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * One request over the long link. enqueue may be called once; the dispatcher then runs the call,
 * and the Callback hears headers, data and, once, the completion.
 */
public interface Call extends Connection, Runnable {

    void enqueue(Request2 request, Callback callback);

    void cancel();

    /**
     * Per-call options. Fast failover makes a call fail at once with NOT_CONNECTED while the link
     * is still connecting, instead of waiting for it.
     */
    class CallOptions {
        private Executor executor;
        private boolean failFast;
        private boolean waitForReady;

        public CallOptions setFastFailover(boolean fastFailover) {
            this.failFast = fastFailover;
            return this;
        }

        public CallOptions setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Executor getExecutor() {
            return executor;
        }

        public boolean isFailFast() {
            return failFast;
        }

        public boolean isWaitForReady() {
            return waitForReady;
        }
    }

    interface Callback<T> {
        void onHeaders(Map headers);

        void onData(T data);

        void onComplete(Call call, Status status, Response2 response);
    }
}
