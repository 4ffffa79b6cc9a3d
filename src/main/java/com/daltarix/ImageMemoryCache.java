/*
 * Thin wrapper over the Fresco pipeline's bitmap counting memory cache, which holds decoded images
 * under string keys.
 */
package com.daltarix;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;

public class ImageMemoryCache {

    CountingMemoryCache cache;

    public ImageMemoryCache(ImagePipelineFactory factory) {
        cache = factory.getBitmapCountingMemoryCache();
    }

    /**
     * Returns null on a miss; on a hit the returned reference is a new one that the caller must
     * close.
     */
    public CloseableReference<CloseableImage> get(String key) {
        return cache.get(key);
    }

    /**
     * Arguments that are not a CloseableReference are dropped without error. The caller still owns
     * the reference it passed in and must close it itself.
     */
    public void put(String key, Object bitmapResult) {

        CloseableReference reference = null;

        if (!(bitmapResult instanceof CloseableReference)) {
            return;
        }

        reference = (CloseableReference) bitmapResult;

        CloseableReference cachedReference = null;
        try {
            // the cache hands back its own reference, which is released right away
            cachedReference = cache.cache(key, reference);
        } finally {
            CloseableReference.closeSafely(cachedReference);
        }
    }

    public int getCount() {
        return cache.getCount();
    }

    public void clear() {
        cache.clear();
    }

    public int getSize() {
        // Reports the total bytes of cached entries as counted by the underlying cache.
        return cache.getSizeInBytes();
    }
}
