package com.brivazo.componentizationframework.core.network.api;

import java.util.List;

/**
 * One request of a template.
 */
public interface IRequest {
    String getRequestId();

    int getPriority();

    boolean isBlockRender();

    boolean isLazyLoading();

    boolean isParameterValid();

    void cancel();

    boolean isCancelled();

    String getBizDomain();

    IRequestInfo getRequestInfo();

    void setCallback(ICallback callback);

    CachePolicy getCachePolicy();

    void setNetworkInterceptors(List<NetworkInterceptor> interceptors);

    List<NetworkInterceptor> getNetworkInterceptors();

    DataRefreshType getDataRefreshType();

    void setDataRefreshType(DataRefreshType dataRefreshType);

    /** Sends the request; the callback gets its response. */
    void asyncCall();

    String getRequestType();

    /** The key its response is cached under. */
    String getCacheKey();
}
