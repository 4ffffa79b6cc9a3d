package com.ixronex.net;

/**
 * 网络请求的结果回调，在主线程上调用
 * @param <T> 服务器返回的数据类型
 */
public interface ResponseCallback<T> {

    /**
     * 请求成功，返回解析后的数据.
     */
    void onSuccess(T response);

    /**
     * 请求失败.
     * @param statusCode HTTP 状态码；连接失败时为 0，解析失败时为 200
     * @param message 错误信息
     */
    void onFailure(int statusCode, String message);
}
