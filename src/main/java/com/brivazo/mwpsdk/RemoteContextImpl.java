/*
 * Holds the per-call state a request passes through: request and response, network settings, cache
 * and retry records, statistics, callback, poll control and a free-form attribute map. It is built
 * from a RemoteBuildImpl, sharing that builder's request and network property objects. The
 * constructor resolves the business domain and host once. getFullUrl derives the endpoint from the
 * custom URL, or from protocol, resolved host and entrance, and caches it until it is marked
 * dirty. The deprecated call methods delegate back to the builder.
 */
package com.brivazo.mwpsdk;

import com.brivazo.mwpsdk.api.ICall;
import com.brivazo.mwpsdk.api.IRemoteCallback;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteRequest;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.RemoteBizDomain;
import com.brivazo.mwpsdk.cache.CacheHolder;
import com.brivazo.mwpsdk.cache.impl.CacheHolderImpl;
import com.brivazo.mwpsdk.callback.DispatchingCallback;
import com.brivazo.mwpsdk.domain.CacheEntity;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.NetWorkProperty;
import com.brivazo.mwpsdk.domain.RetryEntity;
import com.brivazo.mwpsdk.polling.PollControl;
import com.brivazo.mwpsdk.statistics.Statistics;
import com.brivazo.mwpsdk.trace.ResponseHandler;
import com.brivazo.mwpsdk.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RemoteContextImpl implements IRemoteContext {
    private final RemoteBuildImpl builder;
    private final RemoteImpl owner;
    private MWPRequest request;
    private MWPResponse response;

    private final NetWorkProperty networkProperty;

    private String customHost;
    private String customUrl;
    private boolean fromCache;

    private final RemoteManager configManager;

    private final RemoteBizDomain bizDomain;

    private final CacheHolder cacheHolder;

    private final CacheEntity cacheEntity;

    private final Statistics statistics;

    private final RetryEntity retryEntity;

    private DispatchingCallback callback;

    private String cachedFullUrl;

    private ResponseHandler responseHandler;

    private PollControl pollControl;

    RemoteContextImpl(RemoteBuildImpl builder) {
        this.builder = builder;
        owner = builder.owner;
        // Until setCurrentRequest replaces it, this is the builder's own request object, so edits
        // through either side are visible to both.
        request = builder.request;
        networkProperty = builder.networkProperty;

        customHost = builder.customHost;
        customUrl = builder.customUrl;
        configManager = builder.configManager;

        RemoteBizDomain.Builder domainBuilder = new RemoteBizDomain.Builder();
        // The global domain for the key is merged first and the builder's one-off domain second. A
        // host in the one-off domain therefore replaces both the global host and the builder's
        // custom host. Either domain may be null and is then skipped.
        RemoteBizDomain domainInManager = configManager.getBizDomain(builder.domainKey);
        mergeDomain(domainBuilder, domainInManager); //全局domain
        mergeDomain(domainBuilder, builder.bizDomain);  //局部bizDomain
        bizDomain = domainBuilder.build();

        // Each context gets its own cache holder, cache entity, statistics and retry record, so
        // two calls from the same builder do not share them.
        cacheHolder = new CacheHolderImpl(owner.getSwitch(), configManager);
        cacheEntity = new CacheEntity();
        statistics = new Statistics();
        retryEntity = new RetryEntity();
    }


    private void mergeDomain(RemoteBizDomain.Builder builder, RemoteBizDomain bizDomain) {
        if (bizDomain != null) {
            // A null host leaves the current customHost in place, but the headers and query are
            // still passed to the builder.
            if (bizDomain.getHost() != null) {
                this.customHost = bizDomain.getHost();
            }
            builder.headers(bizDomain.getHeaders()).query(bizDomain.getQuery());
        }
    }

    public RemoteBizDomain getBizDomain() {
        return bizDomain;
    }

    public RemoteImpl getOwner() {
        return owner;
    }

    public MWPRequest currentRequest() {
        return request;
    }

    public void setCurrentRequest(MWPRequest request) {
        this.request = request;
    }

    public DispatchingCallback currentCallback() {
        return callback;
    }

    @Override
    public void setCallback(IRemoteCallback callback) {
        // The callback must be a DispatchingCallback; any other IRemoteCallback makes the cast
        // throw ClassCastException.
        this.callback = (DispatchingCallback) callback;
    }

    public void setPollControl(PollControl pollControl) {
        this.pollControl = pollControl;
    }

    public MWPResponse currentResponse() {
        return response;
    }

    public void setCurrentResponse(MWPResponse response) {
        this.response = response;
    }

    @Deprecated
    public CallImpl createAsyncCall(IRemoteCallback resultCallback) {
        CallImpl call = builder.createCall();
        call.async(resultCallback);
        return call;
    }

    public CacheEntity getCacheEntity() {
        return cacheEntity;
    }

    public NetWorkProperty getNetworkProperty() {
        return networkProperty;
    }

    private String buildBaseUrl() {
        // A non-empty custom URL wins outright, skipping host, protocol and entrance.
        if (!StringUtil.isEmpty(customUrl)) {  //globalUrl
            return customUrl;
        }
        String host = resolveHost();
        // With protocol prefix P, host H and entrance E, the base is P + H + "/" + E, with no
        // separator added between P and H.
        String uri = networkProperty.getProtocol().getProtocol() + host + "/" + networkProperty.getEntrance().getEntrance();
        return uri;
    }

    private String resolveHost() {
        // A host from the builder, the config manager or a merged domain is preferred; only when
        // it is empty does the current environment's host apply.
        if (!StringUtil.isEmpty(customHost)) { //tempHost
            return customHost;
        }
        return configManager.getEnv().getHost();   //默认环境domain
    }

    private boolean urlDirty = false;

    //缓存完整URL: domain/api/version/, 标记为dirty时重新生成
    public String getFullUrl() {
        // The URL is built on first use and then reused. Replacing the request or changing its api
        // or version leaves the cached value in place until setUrlDirty(true) is called. For
        // example, base B, api a.b and version 1.0 give B/a.b/1.0/.
        if (cachedFullUrl == null || urlDirty) {
            MWPRequest request = currentRequest();
            String api = request.getApiName();
            String version = request.getVersion();
            urlDirty = false;
            cachedFullUrl = buildBaseUrl() + "/" + api + "/" + version + "/";
            return cachedFullUrl;
        }
        return cachedFullUrl;
    }

    public void setUrlDirty(boolean urlDirty) {
        this.urlDirty = urlDirty;
    }

    /**
     * Concurrent map, so attributes can be read and written from different threads; as a
     * ConcurrentHashMap it rejects null keys and values.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public RetryEntity getRetryEntity() {
        return retryEntity;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public CacheHolder getCacheHolder() {
        return cacheHolder;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public RemoteManager getConfigManager() {
        return configManager;
    }

    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    @Override
    public IRemoteCallback getCallback() {
        return currentCallback();
    }

    @Override
    public IRemoteRequest getRequest() {
        return currentRequest();
    }

    @Override
    public IRemoteResponse getResponse() {
        return currentResponse();
    }

    @Override
    public void setRequest(IRemoteRequest request) {
        // Only MWPRequest instances are accepted; the cast throws for any other IRemoteRequest.
        setCurrentRequest((MWPRequest) request);
    }

    @Override
    public void setResponse(IRemoteResponse response) {
        // Only MWPResponse instances are accepted; the cast throws for any other IRemoteResponse.
        setCurrentResponse((MWPResponse) response);
    }

    @Deprecated
    @Override
    public ICall asyncCall(IRemoteCallback callback) {
        return createAsyncCall(callback);
    }

    @Deprecated
    @Override
    public IRemoteResponse syncCall() {
        return executeSync();
    }

    @Deprecated
    public MWPResponse executeSync() {
        return builder.executeSync();
    }
}
