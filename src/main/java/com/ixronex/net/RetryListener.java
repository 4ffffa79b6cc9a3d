package com.ixronex.net;

/**
 * 请求重试的回调接口，可在每次请求需要重试时得到回调通知
 */
public interface RetryListener {

    /**
     * 重试时的回调方法，参数为{@link com.android.volley.RetryPolicy#getCurrentTimeout()}及{@link com.android.volley.RetryPolicy#getCurrentRetryCount()}的返回值
     * @param timeoutMs 本次请求的超时时长，单位是毫秒
     * @param currentRetry 当前已经重试的次数
     */
    void onRetry(int timeoutMs, int currentRetry);
}
