/*
 * A two-level cache, keyed by cacheKey and then blockKey, held in a static map that every instance
 * shares. putBlock turns a response into a CacheBlock whose lifetime comes from Cache-Control, and
 * getBlock looks it up. shouldRead and canStore decide whether a call may use each side.
 */
package com.brivazo.mwpsdk.cache.impl;

import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.mwpsdk.RemoteManager;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteSwitch;
import com.brivazo.mwpsdk.cache.CacheBlock;
import com.brivazo.mwpsdk.cache.CacheHolder;
import com.brivazo.mwpsdk.domain.MWPResponse;
import com.brivazo.mwpsdk.util.IdGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide memory cache. An answer stays fresh for the max-age of its Cache-Control header
 * (none: expired at once, so it is only shown while the remote call runs). Reading and storing
 * both need the global cache switch; reading also needs the call to be asynchronous.
 */
public class CacheHolderImpl implements CacheHolder {

    private static final Map<String, Map<String, CacheBlock>> STORE =
            new ConcurrentHashMap<String, Map<String, CacheBlock>>();
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    private final IRemoteSwitch remoteSwitch;
    private final RemoteManager configManager;

    public CacheHolderImpl(IRemoteSwitch remoteSwitch, RemoteManager configManager) {
        this.remoteSwitch = remoteSwitch;
        this.configManager = configManager;
    }

    @Override
    public boolean shouldRead(IRemoteContext context) {
        RemoteContextImpl ctx = (RemoteContextImpl) context;
        // The cast requires the context to be a RemoteContextImpl; reading also needs the network
        // property to ask for cache.
        return isSwitchOpen() && ctx.isFromCache() && ctx.getNetworkProperty().isNeedCache();
    }

    @Override
    public CacheBlock getBlock(String cacheKey, String blockKey) {
        Map<String, CacheBlock> blocks = STORE.get(cacheKey);
        // Returns null when either level is missing. A block is returned whether it is fresh or
        // expired, so callers check its status.
        return blocks != null ? blocks.get(blockKey) : null;
    }

    @Override
    public boolean canStore(IRemoteContext context) {
        return isSwitchOpen();
    }

    @Override
    public void putBlock(String cacheKey, String blockKey, MWPResponse response) {
        // Headers are copied so later changes to the response's map do not affect the stored
        // block; null headers become an empty map, which gives max-age 0.
        Map<String, String> headers = response.getHeaders() != null
                ? new HashMap<String, String>(response.getHeaders()) : new HashMap<String, String>();
        CacheBlock block = new CacheBlock(response.getRawBytes(), headers,
                System.currentTimeMillis(), maxAgeMillis(headers));
        Map<String, CacheBlock> blocks;
        // The lock makes look-up-then-create atomic, so two threads storing under the same new
        // cacheKey share one inner map instead of one overwriting the other's.
        synchronized (STORE) {
            blocks = STORE.get(cacheKey);
            if (blocks == null) {
                blocks = new ConcurrentHashMap<String, CacheBlock>();
                STORE.put(cacheKey, blocks);
            }
        }
        // A later store under the same two keys replaces the earlier block.
        blocks.put(blockKey, block);
    }

    private boolean isSwitchOpen() {
        return remoteSwitch != null && remoteSwitch.isGlobalCacheSwitchOpen();
    }

    private static long maxAgeMillis(Map<String, String> headers) {
        String cacheControl = IdGenerator.getHeader(headers, "Cache-Control");
        if (cacheControl != null) {
            Matcher m = MAX_AGE.matcher(cacheControl);
            // E.g. "public, max-age=60" gives 60 * 1000 = 60000 ms; find matches the pattern
            // anywhere in the value.
            if (m.find()) {
                return Long.parseLong(m.group(1)) * 1000L;
            }
        }
        return 0;
    }
}
