/*
 * Provides the shared state and steps for concrete network requests. The constructor copies
 * identity, priority and parameters from a TemplateRequest. A subclass drives a call by running
 * interceptRequest, sending, and then passing the result to interceptResponse, callbackResponse
 * and asyncCacheResponse. callbackResponse and cacheAndNetworkCallback share one flag, so cache
 * data that reaches the callback after a successful network response is marked expired, and
 * asyncCacheResponse stores only unexpired successful responses. Statistics events carry the ids
 * from createStatsExtra, and getParamsCacheString gives subclasses an order-independent parameter
 * string for cache keys.
 */
package com.brivazo.componentizationframework.core.network.request;

import com.brivazo.android.awesome.schedulers.DispatchQueueSchedulers;
import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.DataRefreshType;
import com.brivazo.componentizationframework.core.network.api.ICallback;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IRequestInfo;
import com.brivazo.componentizationframework.core.network.api.IResponse;
import com.brivazo.componentizationframework.core.network.api.NetworkInterceptor;
import com.brivazo.componentizationframework.core.network.cache.CacheManager;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.tracking.service.EventCollectionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;
import rx.functions.Action1;

public abstract class BaseRequest implements IRequest {
    private final String _templateId;
    private final String _templateVersion;

    private final String requestId;
    private final String bizDomain;

    private final int priority;
    private final boolean isBlockRender;

    private final RequestInfo requestInfo;

    /**
     * True only when the template request carried info. It is protected, so subclasses can
     * override the result of that check.
     */
    protected boolean isParameterValid;
    private boolean isCancelled;

    private final CachePolicy cachePolicy;

    private DataRefreshType dataRefreshType;
    private List<NetworkInterceptor> interceptors;
    private ICallback callback;

    /**
     * flag indicate success network response is coming,
     * cache data that comes later is marked as expired
     */
    private boolean isSuccessNetworkResponseCallback = false;

    /** request init duration on construction */
    private final long _initDuration;

    private final static String LOG_BAG = "STATS";

    /**
     * _initDuration is the milliseconds spent in the steps below, including building RequestInfo.
     * logRequestInitDuration later adds it to the duration it reports.
     */
    public BaseRequest(String bizDomain, TemplateRequest dtRequest, CachePolicy cachePolicy) {
        long timeTag = System.currentTimeMillis();
        _templateId = dtRequest._templateId;
        _templateVersion = dtRequest._templateVersion;
        this.bizDomain = bizDomain;
        requestId = dtRequest.requestId;
        priority = dtRequest.priority;
        isBlockRender = dtRequest.isBlockRender;
        requestInfo = new RequestInfo(dtRequest.info);
        isParameterValid = dtRequest.info != null;
        isCancelled = false;
        this.cachePolicy = cachePolicy;
        // Stays DEFAULT until setDataRefreshType is called.
        dataRefreshType = DataRefreshType.DEFAULT;
        _initDuration = System.currentTimeMillis() - timeTag;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public boolean isBlockRender() {
        return isBlockRender;
    }

    @Override
    public final boolean isLazyLoading() {
        // A negative priority means lazy loading: -1 gives true, 0 gives false. The method is
        // final, so subclasses cannot redefine the rule.
        return priority < 0;
    }

    @Override
    public boolean isParameterValid() {
        return isParameterValid;
    }

    @Override
    public void cancel() {
        // Only sets the flag; it does not itself stop a call that has already been sent, so
        // request code has to check isCancelled.
        isCancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public String getBizDomain() {
        return bizDomain;
    }

    @Override
    public IRequestInfo getRequestInfo() {
        return requestInfo;
    }

    @Override
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    @Override
    public void setNetworkInterceptors(List<NetworkInterceptor> interceptors) {
        this.interceptors = interceptors;
    }

    @Override
    public List<NetworkInterceptor> getNetworkInterceptors() {
        return interceptors;
    }

    @Override
    public DataRefreshType getDataRefreshType() {
        return dataRefreshType;
    }

    @Override
    public void setDataRefreshType(DataRefreshType dataRefreshType) {
        this.dataRefreshType = dataRefreshType;
    }

    /**
     *
     * add request related params
     *
     * @return params related to this request
     */
    public Map<String, Object> createStatsExtra() {
        // Builds a new map on each call, so callers such as the log methods can add their own keys
        // without affecting other events.
        Map<String, Object> params = new HashMap<>();

        params.put("requestId", requestId);
        params.put("bizDomain", bizDomain);
        params.put("templateId", _templateId);
        params.put("templateVersion", _templateVersion);

        return params;
    }

    /**
     * {@code 000100013}
     *
     * @param startTime time to send request
     */
    protected void logRequestInitDuration(long startTime) {
        Map<String, Object> p = createStatsExtra();
        // Despite its name, startTime is an elapsed time here. DeliveryPageRequest passes SEND -
        // BEGIN, so if that is 5 ms and construction took 2 ms, the logged duration is 7.
        p.put("duration", startTime + _initDuration);

        EventCollectionManager.getInstance().logEventWithParams("000100013", p);
        Logger.i(LOG_BAG, getRequestId() + " logRequestInitDuration with: " + p);
    }

    /**
     * {@code 000100014}
     *
     * @param duration durations of waiting for response
     */
    protected void logRequestDuration(long duration) {
        Map<String, Object> p = createStatsExtra();
        p.put("duration", duration);

        EventCollectionManager.getInstance().logEventWithParams("000100014", p);
        Logger.i(LOG_BAG, getRequestId() + " logRequestDuration with: " + p);
    }

    /**
     * {@code 000100019}
     *
     * @param msg failed message
     */
    protected void logRequestFailed(String msg) {
        Map<String, Object> p = createStatsExtra();
        p.put("msg", msg);

        EventCollectionManager.getInstance().logEventWithParams("000100019", p);
        Logger.i(LOG_BAG, getRequestId() + " logRequestFailed with: " + p);
    }

    /** {@link NetworkInterceptor#interceptRequest(IRequest)} */
    protected void interceptRequest() {
        // Runs interceptors in list order and skips null entries. A null or empty list makes this
        // a no-op.
        if (interceptors != null && interceptors.size() > 0) {
            for (NetworkInterceptor interceptor : interceptors) {
                if (interceptor == null) {
                    continue;
                }

                interceptor.interceptRequest(this);
            }
        }
    }

    /**
     * {@link NetworkInterceptor#interceptResponse(IRequest, IResponse)}
     *
     * @param response response to be intercept
     */
    protected void interceptResponse(IResponse response) {
        // Every interceptor gets the same response object, so each one sees the changes made by
        // the interceptors before it.
        if (interceptors != null && interceptors.size() > 0) {
            for (NetworkInterceptor interceptor : interceptors) {
                if (interceptor == null) {
                    continue;
                }

                interceptor.interceptResponse(this, response);
            }
        }
    }

    protected void callbackResponse(IResponse response) {
        if (callback != null) {
            // Under CACHE_ON_NETWORK_FAILED, responses go straight to the callback. Every other
            // policy goes through the expiry filter. With no callback set, the response is
            // dropped.
            if (CachePolicy.CACHE_ON_NETWORK_FAILED == getCachePolicy()) {
                callback.onCompleted(response);
            } else { // to filter un-expected cache
                cacheAndNetworkCallback(response);
            }
        }
    }


    protected void asyncCacheResponse(IResponse response) {
        CachePolicy cachePolicy = getCachePolicy();
        // A null policy, or a policy that does not cache network responses, skips caching
        // entirely.
        if (cachePolicy == null || !cachePolicy.isCacheNetworkResponse()) {
            return;
        }

        // The put runs on the io scheduler, so this method returns before the cache is written.
        // DeliveryPageRequest calls callbackResponse first, so an expire flag set there is already
        // on the response when this filter reads it.
        Observable.just(response).subscribeOn(
                DispatchQueueSchedulers.io()
        ).subscribe(
                new Action1<IResponse>() {
                    @Override
                    public void call(IResponse iResponse) {
                        // only cache valid, successful and non-expired data
                        if (iResponse != null && iResponse.getData() != null && iResponse.isSuccess() && !iResponse.isExpire()) {
                            CacheManager.getInstance().put(iResponse);
                        }
                    }
                }
        );
    }

    private void cacheAndNetworkCallback(IResponse response) {
        // This check runs before the flag is set, so the successful network response itself is
        // never marked. For the sequence cache, network success, cache: the first passes unchanged
        // and only the third is marked expired.
        if (isSuccessNetworkResponseCallback && response.isCacheData()) {
            response.setIsExpire(true);
            Logger.d(
                    "RequestCallback",
                    getRequestType() + " REQ (" + getRequestId() + "), cache callback EXPIRE because success network response is callback"
            );
        }

        // Only a successful non-cache response sets the flag; a failed network response leaves
        // later cache data usable. Nothing in this class resets the flag for the request instance.
        if (!response.isCacheData() && response.isSuccess()) {
            isSuccessNetworkResponseCallback = true;
            Logger.d(
                    "RequestCallback",
                    getRequestType() + " REQ (" + getRequestId() + "), success network response comes"
            );
        }

        Logger.d(
                "RequestCallback",
                getRequestType() + " REQ (" + getRequestId() + "), callback response is cache = "
                        + response.isCacheData()
                        + ", isSuccess = "
                        + response.isSuccess()
                        + ", isExpire = "
                        + response.isExpire()
        );

        callback.onCompleted(response);
    }

    /**
     * get params for cache key generate, sort in case of different order cause different value
     *
     * @param params map required to be sort
     * @return string contains sort map
     */
    public static String getParamsCacheString(Map<String, String> params) {
        // A null or empty map gives an empty string.
        if (params == null || params.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // The TreeMap sorts entries by key, so {b=2, a=1} and {a=1, b=2} both produce "a=1,b=2,".
        // The trailing comma is kept, and a null value is appended as "null".
        Map<String, String> treeMap = new TreeMap<>(params);
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if (entry == null || entry.getKey() == null) {
                continue;
            }

            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append(",");
        }

        return sb.toString();
    }
}
