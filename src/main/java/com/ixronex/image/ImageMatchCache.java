/*
 * Remembers the result of image URL matching, keyed by a DataProducer built from the URL and a
 * minimum width. A miss, or any exception during lookup, gives null. Callers go through
 * getInstance, which creates the shared cache together with the instance.
 */
package com.ixronex.image;

import android.util.Log;
import android.util.LruCache;

import com.ixronex.image.PictSelStra.ImageCalculateUtils;

public class ImageMatchCache {

    private static ImageMatchCache instance;
    /**
     * Static and created only inside getInstance. The plain android.util.LruCache counts each
     * entry as one, so it holds at most 64 results and evicts the least recently used.
     */
    private static LruCache<DataProducer, ImageCalculateUtils.ImageResult> cache;

    public synchronized static ImageMatchCache getInstance() {
        if (instance == null) {
            instance = new ImageMatchCache();
            cache = new LruCache<DataProducer, ImageCalculateUtils.ImageResult>(64);
        }

        return instance;
    }

    /**
     * Each call builds a new DataProducer, so hits depend on how DataProducer compares its url and
     * minWidth.
     */
    public ImageCalculateUtils.ImageResult getMatchResult(String url, int minWidth) {
        try {
            DataProducer producer = new DataProducer(url, minWidth);
            ImageCalculateUtils.ImageResult result = cache.get(producer);
            if (result == null) {
                Log.i("MGImage", "the  cdn match result is null from cache");
                return null;
            }

            return result;
        } catch (Exception e) {
            return null;
        }

    }

    public void putMatchResult(String url, int minWidth, ImageCalculateUtils.ImageResult result) {
        DataProducer producer = new DataProducer(url, minWidth);
        cache.put(producer, result);
    }
}
