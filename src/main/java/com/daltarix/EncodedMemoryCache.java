package com.daltarix;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.memory.PooledByteBuffer;

/**
 * Keyed store for encoded image bytes, built from the pipeline factory.
 */
public class EncodedMemoryCache {

    CountingMemoryCache cache;

    public EncodedMemoryCache(ImagePipelineFactory factory) {
        cache = factory.c();
    }

    /**
     * Returns null on a miss. The caller owns the returned reference and must release it.
     */
    public CloseableReference<PooledByteBuffer> get(String key) {
        CloseableReference<PooledByteBuffer> reference = cache.b(key);
        return reference;
    }

    /**
     * Anything other than a CloseableReference, including null, is ignored. The caller keeps its
     * own reference either way.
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
            cachedReference = cache.a(key, reference);
        } finally {
            CloseableReference.c(cachedReference);
        }
    }

    public int getCount() {
        return cache.c();
    }

    public int getSize() {
        return cache.b();
    }

    public void clear() {
        cache.a();
    }
}
