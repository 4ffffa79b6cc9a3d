/*
 * After the remote call, saves a successful response into the cache under the entity's cache and
 * block keys, then proceeds. Storing requires the network property's store flag, an API success
 * and the cache holder's canStore check, and it sets the stored flag in the cache statistics.
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.cache.CacheHolder;
import com.brivazo.mwpsdk.domain.CacheEntity;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.wtpipeline.LabeledFlow;

/**
 * Store cache after remote call.
 */
public class CacheStoreValve extends DispatchLogValve {

    @Override
    public void handle(LabeledFlow flow) {
        super.handle(flow);
        RemoteContextImpl remoteContext = flow.getResult();
        MWPResponse remoteResponse = remoteContext.currentResponse();
        CacheHolder cacheHolder = remoteContext.getCacheHolder();
        CacheEntity cacheEntity = remoteContext.getCacheEntity();


        if (shouldStore(remoteContext)) {
            if (remoteResponse.isApiSuccess()
                    && cacheHolder.canStore(remoteContext)) {
                remoteContext.getCacheEntity().cacheStat.stored = true;
                cacheHolder.putBlock(cacheEntity.getCacheKey(remoteContext),
                        cacheEntity.getBlockKey(remoteContext), remoteResponse);
            }
        }

        flow.proceed();

    }

    // check if storeCache for ctx.
    private boolean shouldStore(IRemoteContext ctx) {
        // The cast expects every context reaching this valve to be a RemoteContextImpl; any other
        // IRemoteContext type throws ClassCastException here.
        RemoteContextImpl remoteContext = (RemoteContextImpl) ctx;
        return remoteContext.getNetworkProperty().isNeedStore();
    }
}
