package com.brivazo.mwpsdk.api;

/**
 * Sees every response before its callback; what it returns goes on to the next interceptor.
 */
public interface Interceptor {

    IRemoteResponse intercept(Chain chain);

    interface Chain {
        IRemoteResponse response();
    }
}
