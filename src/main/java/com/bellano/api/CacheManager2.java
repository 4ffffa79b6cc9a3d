/*
 * Wraps one FulltankCache in a process-wide singleton. It tells the cache once to ignore the _t,
 * _at, _json and _debug parameters and forwards saves to it. isCacheEnabled decides per URL
 * whether caching applies.
 */
package com.bellano.api;

import android.content.Context;

import com.bellano.model.MGBaseData;
import com.brivazo.fulltank.FulltankCallback;
import com.brivazo.fulltank.cache.FulltankCache;

import java.util.ArrayList;

class CacheManager2 {
    private static volatile CacheManager2 instance;
    private static final Object lock = new Object();
    private FulltankCache cacheDelegate = null;

    private CacheManager2(Context context) {
        this.cacheDelegate = FulltankCache.getInstance(context);
        this.addIgnoredParams();
    }

    /**
     * Double-checked locking on a volatile field. Only the Context from the first call is used,
     * and later contexts are ignored.
     */
    public static CacheManager2 getInstance(Context context) {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new CacheManager2(context);
                }
            }
        }

        return instance;
    }

    private void addIgnoredParams() {
        if(this.cacheDelegate != null) {
            ArrayList<String> ignoredParams = new ArrayList<String>();
            // _t and _at are the timestamp and token that LegacyParamsUtil adds to every signed
            // request.
            ignoredParams.add("_t");
            ignoredParams.add("_at");
            ignoredParams.add("_json");
            ignoredParams.add("_debug");
            this.cacheDelegate.setIgnoredParams(ignoredParams);
        }

    }

    /**
     * Caching is allowed for any URL without the mbook parameter, and for every URL when
     * BaseApi.mbCacheMBookData is set.
     */
    boolean isCacheEnabled(String url) {
        return BaseApi.mbCacheMBookData || !ApiUtils.hasMbookParam(url);
    }

    <T extends MGBaseData> void saveCache(String key, T data, Class<T> type, int expire, boolean flag) {
        // If FulltankCache.getInstance gave null, saves are skipped without error.
        if(this.cacheDelegate != null) {
            this.cacheDelegate.save(key, data, type, expire, flag);
        }

    }

    <T extends MGBaseData> void saveCacheForRequest(FulltankCallback<T> callback, String key, Class<T> type, int expire, boolean flag) {
        if(this.cacheDelegate != null) {
            this.cacheDelegate.save(callback, key, type, expire, flag);
        }

    }
}
