package com.brivazo.componentizationframework.core.network.api;

/**
 * Told of each finished request and of the end of the whole batch.
 */
public interface IRequestCompletedCallback {
    void onRequestCompleted(IRequest request, IResponse response);

    void onAllRequestCompleted(boolean isAllFailed);
}
