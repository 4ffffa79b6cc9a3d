package com.brivazo.componentizationframework.core.network.api;

/**
 * Sees (and may change) a request before it is sent and its response before it is delivered.
 */
public interface NetworkInterceptor {
    void interceptRequest(IRequest request);

    void interceptResponse(IRequest request, IResponse response);
}
