/*
 * Looks up a cached block for the request and, when one exists, turns it into a response and
 * reports it to the current callback before any network work. shouldRead on the cache holder gates
 * the lookup. buildCachedResponse decides between fresh and expired handling and sets
 * isRequireConnection on the cache entity. handle then reads that flag to either resume the flow
 * without a remote call or proceed to later valves. Cache statistics on the shared cache entity
 * record whether the cache was accessed, hit, and whether a remote call follows.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.cache.CacheBlock;
import com.brivazo.mwpsdk.cache.CacheHolder;
import com.brivazo.mwpsdk.cache.CacheStat;
import com.brivazo.mwpsdk.callback.DispatchingCallback;
import com.brivazo.mwpsdk.domain.CacheEntity;
import com.brivazo.mwpsdk.domain.MWPRequest;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.domain.Payload;
import com.brivazo.wtpipeline.LabeledFlow;

import java.util.logging.Level;

/**
 * Read cache if exist.
 */
public class CacheReadValve extends DispatchLogValve {
    @Override
    public void handle(final LabeledFlow flow) {
        RemoteContextImpl remoteContext = flow.getResult();
        CacheHolder cacheHolder = remoteContext.getCacheHolder();
        CacheEntity cacheEntity = remoteContext.
                getCacheEntity();
        if (cacheHolder.shouldRead(remoteContext)) {
            // Marked before the lookup, so a miss still counts as an access.
            markCacheAccessed(remoteContext);
            CacheBlock cacheBlock = cacheHolder
                    .getBlock(cacheEntity.getCacheKey(remoteContext),
                            cacheEntity.getBlockKey(remoteContext));
            if (cacheBlock != null) {
                IRemoteResponse cachedResponse = buildCachedResponse(
                        remoteContext, cacheBlock);
                // A null result means createResponse rejected the block as not an API success. The
                // entity then gets no cached response, but the statistics below are still updated.
                if (cachedResponse != null) {
                    remoteContext.getCacheEntity()
                            .cacheResponse = cachedResponse;
                }

                updateCacheStat(remoteContext, cacheBlock);

                if (log.isLoggable(Level.FINE)) {
                    log.logFormatted(
                            Level.FINE,
                            "isNeedReadCache state=%s",
                            cacheBlock.getCacheStatus().name());
                }
            }
            // Also reached on a miss, so the outcome depends on whatever isRequireConnection
            // already holds. In this class, only a fresh, successfully built block without a
            // forced refresh sets it to false.
            if (!remoteContext.getCacheEntity().isRequireConnection) {
                flow.resume();
                return;
            }
        }

        flow.proceed();
    }

    private IRemoteResponse buildCachedResponse(RemoteContextImpl
            remoteContext, CacheBlock cacheBlock) {
        MWPResponse mpwResponse = createResponse(
                remoteContext, cacheBlock);
        if(mpwResponse == null){
            return null;
        }

        // Marked local for both fresh and expired blocks, so the callback can tell that the
        // payload came from the cache.
        mpwResponse.getCacheInfo().setFromLocal(
                cacheBlock.isExpired() ||
                cacheBlock.isFresh());

        // no need remote call
        if (cacheBlock.isFresh()) {
            remoteContext.getCacheEntity().isRequireConnection
                    = false;
            boolean forceRefresh = remoteContext
                    .getNetworkProperty().isForceRefreshCache();

            // A forced refresh keeps the remote call even though the block is fresh, so the cached
            // data is delivered now and the network result follows.
            if (forceRefresh) {
                remoteContext.getCacheEntity().isRequireConnection
                        = true;
            }

            mpwResponse.getCacheInfo().setRequireRemote(
                    remoteContext.getCacheEntity().isRequireConnection);

            // For a context flagged as from cache with a forced refresh, onCached is used when the
            // callback supports it, so the later remote result can still complete the call.
            // Otherwise the fresh data is final and goes to onCompleted.
            if(remoteContext.isFromCache()) {
                DispatchingCallback callback =
                        remoteContext.currentCallback();

                // need remote call and cache callback available
                if (forceRefresh &&
                        callback.hasCacheCallback()) {
                    callback.onCached(remoteContext, mpwResponse);
                } else {
                    callback.onCompleted(
                            remoteContext, mpwResponse);
                }
            } else {
                remoteContext.currentCallback().onCompleted(
                    remoteContext, mpwResponse);
            }
        } else if(cacheBlock.isExpired()) {
            // An expired block is only delivered as interim data through onCached.
            // isRequireConnection is not changed here, so the remote call supplies the final
            // result.
            remoteContext.currentCallback().onCached(remoteContext, mpwResponse);
        }
        return mpwResponse;
    }

    private void markCacheAccessed(RemoteContextImpl remoteContext) {
        remoteContext.getCacheEntity().cacheStat.accessed = true;
    }

    private void updateCacheStat(RemoteContextImpl remoteContext, CacheBlock cacheBlock) {
        CacheStat stat = remoteContext.getCacheEntity().cacheStat;
        stat.remote = remoteContext.getCacheEntity().isRequireConnection;
        if (cacheBlock.isFresh()) {
            stat.cached = true;
        } else if (cacheBlock.isExpired()) {
            stat.cached = true;
        }
    }

    /**
     * Builds a 200 response from a cache block's bytes and headers, applies the ret header, and
     * parses the bytes as text into a payload. It returns null whenever isApiSuccess is false on
     * the built response, so callers treat such a block as unusable.
     */
    public static MWPResponse createResponse(RemoteContextImpl
                                                             remoteContext, CacheBlock cacheBlock) {
        MWPRequest req = remoteContext.currentRequest();
        MWPResponse mwpResponse = MWPResponse.apiAndVersion(
                req.getApiName(),
                req.getVersion());
        mwpResponse.setRawBytes(cacheBlock.rawBytes);
        mwpResponse.setHeaders(cacheBlock.headers);
        mwpResponse.setStateCode(200);
        //Set ret and payload
        RequestValve.applyRetHeader(mwpResponse);
        if (cacheBlock.rawBytes != null) {
            Payload payload = PayloadParseValve.parsePayload(
                    remoteContext, new String(cacheBlock.rawBytes));
            if(payload != null) {
                mwpResponse.setPayload(payload);
            }
        }
        if(!mwpResponse.isApiSuccess()){
            return null;
        }
        return mwpResponse;
    }
}
