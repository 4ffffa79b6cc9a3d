package com.brivazo.componentizationframework.core.network.api;

/**
 * Told when a request has its response.
 */
public interface ICallback {
    void onCompleted(IResponse response);
}
