package com.squareup.picasso;

import android.content.Context;

import com.daltarix.ImageResult;

/**
 * Stand-in for the Picasso fork's memory cache (see Callback): decoded images by key, bounded in
 * bytes (Utils.calculateMemoryCacheSize), least recently used dropped first. It hands on to the
 * platform's android.util.LruCache.
 */
public class LruCache {

    private final android.util.LruCache<String, ImageResult> map;

    public LruCache(Context context) {
        map = new android.util.LruCache<String, ImageResult>(Utils.calculateMemoryCacheSize(context)) {
            @Override
            protected int sizeOf(String key, ImageResult value) {
                return Math.max(value.getByteCount(), 1);
            }
        };
    }

    public ImageResult get(String key) {
        return map.get(key);
    }

    public void set(String key, ImageResult result) {
        if (key != null && result != null) {
            map.put(key, result);
        }
    }

    /** Bytes held. */
    public int size() {
        return map.size();
    }

    /** Images held. */
    public int count() {
        return map.snapshot().size();
    }

    public void clear() {
        map.evictAll();
    }
}
