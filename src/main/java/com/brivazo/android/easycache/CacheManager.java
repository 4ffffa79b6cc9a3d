package com.brivazo.android.easycache;

import android.content.Context;
import android.util.LruCache;

import com.brivazo.android.easycache.store.CacheStore;

import java.io.IOException;

/**
 * Two-level cache: values stay in memory and are written through the default serializer to the
 * CacheStore, from which they are read back when memory no longer holds them.
 */
public class CacheManager {

    private static final int MEMORY_ENTRIES = 64;

    private static CacheManager instance;

    private final LruCache<String, Object> memory = new LruCache<String, Object>(MEMORY_ENTRIES);
    private final CacheSerializer serializer;
    private final CacheStore store;

    private CacheManager(CacheStore store, CacheSerializer serializer) {
        this.store = store;
        this.serializer = serializer;
    }

    /**
     * Needs CacheStore.init first; each call starts with an empty memory level.
     */
    public static synchronized void init(Context context) {
        instance = new CacheManager(CacheStore.getInstance(), EasyCache.getDefaultFactory().create());
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CacheManager.init(context) was not called");
        }
        return instance;
    }

    public void put(String key, Object value) throws IOException {
        memory.put(key, value);
        store.put(key, serializer.toJson(value));
    }

    /**
     * Returns null when neither level holds the key.
     */
    public <T> T get(String key, Class<T> cls) throws IOException {
        Object value = memory.get(key);
        if (value != null) {
            return cls.cast(value);
        }
        String json = store.get(key);
        if (json == null) {
            return null;
        }
        T result = serializer.fromJson(json, cls);
        if (result != null) {
            memory.put(key, result);
        }
        return result;
    }
}
