package com.ixronex.net;

/**
 * 网络请求的回调处理类
 * @param <T> 服务器返回的数据类型
 */
public abstract class ResponseHandler<T> implements ResponseCallback<T> {

    /**
     * 网络请求失败回调方法.
     * @param error 错误信息，用于定位各种错误
     */
    public abstract void onError(AMResponseError error);
}
