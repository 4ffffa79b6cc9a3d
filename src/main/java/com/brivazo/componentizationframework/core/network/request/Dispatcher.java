/*
 * Forwards each lifecycle call to a PriorityStrategy. Null request lists, requests, responses and
 * runnables are ignored. Any Exception from the strategy is caught and its stack trace printed, so
 * it never reaches the caller. This class adds no ordering or state of its own; the strategy
 * decides what each call does.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IRequestCompletedCallback;
import com.brivazo.componentizationframework.core.network.api.IResponse;

import java.util.List;

/**
 * Package-private, so only this package can create or use it.
 */
class Dispatcher {

    private final PriorityStrategy mPriorityStrategy;

    public Dispatcher(PriorityStrategy strategy) {
        mPriorityStrategy = strategy;
    }

    public void shutdown() {

    }

    public void addRequests(List<IRequest> requestList) {
        if (requestList == null) {
            return;
        }

        try {
            mPriorityStrategy.addRequests(requestList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRequesting(IRequestCompletedCallback callback) {
        try {
            mPriorityStrategy.start(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelRequest(String requestId) {
        try {
            mPriorityStrategy.cancel(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAll() {
        try {
            mPriorityStrategy.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void networkComplete(IResponse response) {
        if (response == null) {
            return;
        }

        try {
            mPriorityStrategy.complete(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        try {
            mPriorityStrategy.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendRequest(IRequest request) {
        if (request == null) {
            return;
        }

        try {
            mPriorityStrategy.sendRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the runnable synchronously on the calling thread; no thread switch happens here.
     */
    public void dispatchData(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
