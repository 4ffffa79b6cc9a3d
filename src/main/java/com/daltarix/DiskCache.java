/*
 * Keeps one process-wide ImageCache and builds it from the Fresco-backed or Picasso-backed
 * singleton. A request for the other backing clears the current cache before switching, and a
 * repeat request for the same backing returns the existing instance.
 */
package com.daltarix;

import android.content.Context;

public class DiskCache {
    private static ImageCache cacheInstance;
    private static int cacheType;

    // type 1 selects the Fresco-backed cache, anything else the Picasso-backed one (type 2)
    public static ImageCache create(Context ctx, int type) {

        if (cacheInstance != null) {
            // Any type other than 1 is normalized to 2 here, so asking for type 5 reuses a
            // Picasso-backed instance.
            if (cacheType == (type == 1 ? 1 : 2)) {
                return cacheInstance;
            } else {
                cacheInstance.clear();
            }
        }

        if (type == 1) {
            cacheInstance = FrescoImageCache.getInstance(ctx);
            cacheType = 1;
        } else if (type == 2) {
            cacheInstance = PicassoImageCache.getInstance(ctx);
            cacheType = 2;
        } else {
            cacheInstance = PicassoImageCache.getInstance(ctx);
            cacheType = 2;
        }

        return cacheInstance;
    }
}
