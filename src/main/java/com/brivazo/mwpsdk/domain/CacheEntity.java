package com.brivazo.mwpsdk.domain;

import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteRequest;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.cache.CacheStat;
import com.brivazo.mwpsdk.util.UrlUtil;

/**
 * Cache state of one call. A cache entry is keyed by api and version; within it, a block is
 * keyed by the md5 of the request data.
 */
public class CacheEntity {

    public final CacheStat cacheStat = new CacheStat();

    /**
     * Cleared when a fresh cached answer makes the remote call unnecessary.
     */
    public boolean isRequireConnection = true;

    public IRemoteResponse cacheResponse;

    public String getCacheKey(IRemoteContext context) {
        IRemoteRequest request = context.getRequest();
        return request.getApiName() + "@" + request.getVersion();
    }

    public String getBlockKey(IRemoteContext context) {
        return UrlUtil.md5(context.getRequest().getData());
    }
}
