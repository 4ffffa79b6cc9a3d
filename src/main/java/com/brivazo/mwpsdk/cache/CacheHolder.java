package com.brivazo.mwpsdk.cache;

import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.domain.MWPResponse;

/**
 * Stores successful answers and gives them back to later calls of the same api and data.
 */
public interface CacheHolder {

    boolean shouldRead(IRemoteContext context);

    CacheBlock getBlock(String cacheKey, String blockKey);

    boolean canStore(IRemoteContext context);

    void putBlock(String cacheKey, String blockKey, MWPResponse response);
}
