/*
 * Holds requests that got a 1022 status while logged in, after asking BaseApi to refresh the sign,
 * so they can be sent again later. handleTokenExpired queues a given config object at most once,
 * and retryPending drains the queue in FIFO order through BaseApi.request.
 */
package com.bellano.api;

import com.bellano.model.MGBaseData;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

class PendingRequestQueue {
    private Deque<RequestConfig> pendingRequests = new ArrayDeque<RequestConfig>();

    public PendingRequestQueue() {
    }

    private void addPending(RequestConfig config) {
        if(this.pendingRequests != null && config != null) {
            this.pendingRequests.add(config);
        }

    }

    public void retryPending() {
        if(this.pendingRequests != null && this.pendingRequests.size() > 0) {
            // Each config is removed before it is resent, so one that fails with 1022 again can be
            // queued anew.
            for(RequestConfig config = this.pendingRequests.poll(); config != null; config = this.pendingRequests.poll()) {
                BaseApi.getInstance().request(config);
            }
        }

    }

    private boolean containsPending(RequestConfig config) {
        if(this.pendingRequests != null && this.pendingRequests.size() > 0) {
            Iterator<RequestConfig> i = this.pendingRequests.iterator();

            while (i.hasNext()) {
                RequestConfig pending = i.next();
                // Compares by identity: an equal but distinct config object is not treated as
                // already pending.
                if (config == pending) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean handleTokenExpired(MGBaseData data, RequestConfig config) {
        // Queues only when the data has status code 1022, the user is logged in, the config has
        // showToast set, and the same config is not already pending. Otherwise it returns false
        // and leaves the response to the caller.
        if(data != null && data.status != null && config != null && data.status.code == 1022 && BaseApi.getInstance().isLogin() && config.isShowToast() && !this.containsPending(config)) {
            BaseApi.getInstance().refreshSign();
            this.addPending(config);
            return true;
        } else {
            return false;
        }
    }
}
