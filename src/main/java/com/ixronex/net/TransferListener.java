package com.ixronex.net;

import java.util.Map;

/**
 * 网络数据传输监听器.
 */
public interface TransferListener {

    /**
     * 数据传输进度百分比回调方法.
     * @param percent 百分比
     * @param total 本次要传输的数据总量的大小
     * @param current 当前已经传输的数据的大小
     */
    void onProgress(int percent, long total, long current);

    /**
     * 传输的速度回调方法.
     * @param bps 传输的速度，单位是byte/s
     */
    void onSpeed(long bps, long timeoutCount);

    /**
     * 请求 head 回调.
     *
     * @param requestHeaders 请求头
     */
    void onRequestHeaders(Map<String, String> requestHeaders);

    /**
     * 返回请求的响应 head 信息.
     *
     * @param responseHeaders 响应头.
     */
    void onResponseHeaders(Map<String, String> responseHeaders);

}
