/*
 * A contract for a page-level request manager. It is configured with a biz domain, URL params,
 * interceptors keyed by request id, and a request factory. It takes template requests or
 * ready-made requests, and sends them all through startRequesting. It can then resend, cancel or
 * snapshot single requests by request id, while data reaches receivers registered by data id.
 */
package com.brivazo.componentizationframework.core.network.api;

import com.brivazo.componentizationframework.core.data.TemplateRequest;

import java.util.List;
import java.util.Map;

/**
 * Holds a page's requests, sends them and hands their data to the components subscribed by data
 * id.
 */
public interface IRequestManager {
    void setBizDomain(String bizDomain);

    String getBizDomain();

    void setUrlParams(Map<String, String> urlParams);

    void setNetworkInterceptors(Map<String, List<NetworkInterceptor>> interceptors);

    void addNetworkInterceptor(String requestId, NetworkInterceptor interceptor);

    void setRequestFactory(IRequestFactory requestFactory);

    /**
     * Takes the same template requests and cache policy that IRequestFactory.getRequestFrom
     * accepts.
     */
    void setRawRequests(List<TemplateRequest> template, CachePolicy policy);

    boolean addRequest(IRequest request);

    boolean addRequests(List<IRequest> requests);

    /**
     * Per IRequestCompletedCallback, the callback hears of each finished request and then once of
     * the whole batch.
     */
    void startRequesting(IRequestCompletedCallback completedCallback);

    void sendRequest(String requestId, Map<String, Object> extParams);

    void sendRequest(String requestId, Map<String, Object> extParams, CachePolicy cachePolicy);

    /**
     * Each overload adds one more setting; the shorter ones leave cache policy and refresh type
     * unspecified.
     */
    void sendRequest(String requestId, Map<String, Object> extParams, CachePolicy cachePolicy,
                     DataRefreshType dataRefreshType);

    void cancel(String requestId);

    void cancelAll();

    void reset();

    IRequest getRequestSnapshot(String requestId);

    void subscribe(String dataId, IDataReceiver receiver);

    void unSubscribe(String dataId);
}
