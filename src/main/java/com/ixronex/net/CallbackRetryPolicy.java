/*
 * DefaultRetryPolicy that notifies an optional RetryListener before each retry.
 */
package com.ixronex.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

/**
 * 在重试时可以得到回调通知的重试策略
 */
public class CallbackRetryPolicy extends DefaultRetryPolicy {

    private RetryListener callback = null;
    public CallbackRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier, RetryListener callback) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        this.callback = callback;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // The values are read before super.retry advances them, so the listener sees the attempt
        // that just failed; the first retry reports a count of 0.
        if (null != callback) {
            callback.onRetry(getCurrentTimeout(), getCurrentRetryCount());
        }
        super.retry(error);
    }
}
