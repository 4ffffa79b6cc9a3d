/*
 * Collects the requests that share one priority and records which have finished. A request counts
 * as finished at most once, and the group is done when the finished count equals the queued count.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.tools.Logger;

import java.util.ArrayList;
import java.util.List;

class GroupRequest {

    private final int mPriority;
    private final List<IRequest> mQueue;
    private final List<IRequest> mFinishQueue;

    public GroupRequest(int priority) {
        mPriority = priority;
        mQueue = new ArrayList<>();
        mFinishQueue = new ArrayList<>();
    }

    public int getPriority() {
        return mPriority;
    }

    public boolean addRequest(IRequest request) {
        return mQueue.add(request);
    }

    public List<IRequest> getQueue() {
        return mQueue;
    }

    public void clear() {
        // Empties both lists together, so the two counts stay consistent.
        mQueue.clear();
        mFinishQueue.clear();
    }

    public boolean onResponseFinish(IRequest request) {
        // Returns false for null, for a request not in this group, or for one already finished, so
        // duplicate completions do not raise the count.
        if (request == null || !mQueue.contains(request) || mFinishQueue.contains(request)) {
            return false;
        }

        mFinishQueue.add(request);
        Logger.d("GroupRequest", "P" + getPriority() + ", (" + request.getRequestId() + ") "
        + "onResponseFinish" + ", finish count = " + mFinishQueue.size());
        return true;
    }

    public boolean isAllFinished() {
        // With 3 queued and 2 finished this gives false. An empty group gives true, since 0 equals
        // 0.
        return mFinishQueue.size() == mQueue.size();
    }

    int getResponseFinishCount() {
        return mFinishQueue.size();
    }
}
