/*
 * Serves cached data in place of a network call. setRealRequest has to be called before asyncCall,
 * because the lookup key comes from that request; without it, every call reports a failure.
 * asyncCall does its cache lookup on the caller's thread, then runs the inherited request
 * interception, response interception and callback steps in that order.
 */
package com.brivazo.componentizationframework.core.network.cache;

import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.request.BaseRequest;
import com.brivazo.componentizationframework.core.network.request.Response;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;

/**
 * Answers a template request from the response cache: the data cached for its real request's
 * cache key, marked as cache data; a failure when nothing is cached.
 */
public class CacheRequest extends BaseRequest {

    /**
     * The request whose cache key is looked up; while it is null, every lookup misses.
     */
    private IRequest mRealRequest;

    public CacheRequest(String bizDomain, TemplateRequest templateRequest, CachePolicy cachePolicy) {
        super(bizDomain, templateRequest, cachePolicy);
    }

    public void setRealRequest(IRequest realRequest) {
        mRealRequest = realRequest;
    }

    public IRequest getRealRequest() {
        return mRealRequest;
    }

    @Override
    public void asyncCall() {
        interceptRequest();
        Response response = new Response(this);
        response.setIsCacheData(true);
        // A null real request, an empty key or an absent entry all give null, which is taken as a
        // miss.
        String cached = mRealRequest == null ? null : CacheManager.getInstance().get(mRealRequest.getCacheKey());
        if (cached == null) {
            response.setMessage("no cache");
            response.setException(new Exception("no cache"));
        } else {
            // Malformed cached text makes JsonUtil.fromString return null data here, rather than
            // taking the no-cache branch.
            response.setData(JsonUtil.fromString(cached));
        }
        // Interceptors may change the response before the callback receives it.
        interceptResponse(response);
        callbackResponse(response);
    }

    @Override
    public String getRequestType() {
        // "CACHE" matches none of RequestType's values, so RequestType.getRequestType maps it to
        // UNKNOWN.
        return "CACHE";
    }

    @Override
    public String getCacheKey() {
        // Shares the real request's key, so both refer to the same cache entry.
        return mRealRequest == null ? null : mRealRequest.getCacheKey();
    }
}
