package com.squareup.picasso;

import android.content.Context;

import com.daltarix.DiskCache;
import com.daltarix.ImageCache;

/**
 * Stand-in for the Picasso fork's cache manager (see Callback): holds the image cache that
 * com.daltarix.DiskCache makes for the cache mode (1 Fresco-backed, 2 Picasso's own memory cache).
 */
public class CacheManager {

    private final Context context;
    private ImageCache cache;

    CacheManager(Context context, int cacheMode) {
        this.context = context;
        setCacheMode(cacheMode);
    }

    public void setCacheMode(int cacheMode) {
        cache = DiskCache.create(context, cacheMode);
    }

    public ImageCache getCache() {
        return cache;
    }
}
