package com.brivazo.xcore.xc;

import com.brivazo.xcore.util.XcPageUtil;

import java.util.HashMap;

/**
 * 创建一个 IndexXc 的缓存
 */
public class IndexXcCache {

    /**
     * With 0, any get more than 0 ms after the last clear empties the cache: lastClearTime 1000
     * and a get at 1001 gives 1 > 0, so the cache clears.
     */
    private long expireMillis = 0;
    /**
     * A plain HashMap with no locking; callers must keep it to one thread.
     */
    private final HashMap<String, IndexXc> cache = new HashMap<String, IndexXc>();
    private long lastClearTime = System.currentTimeMillis();

    public static IndexXcCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static IndexXcCache INSTANCE = new IndexXcCache();
    }

    private IndexXcCache() {

    }

    public IndexXc get(String key) {
        // The entry is read before the clear, so the call that triggers a clear can still return
        // it.
        IndexXc indexXc = cache.get(key);
        if ((System.currentTimeMillis() - lastClearTime) > expireMillis) {
            cache.clear();
            lastClearTime = System.currentTimeMillis();
        }
        if (indexXc != null && XcPageUtil.isCompatible(indexXc)) {
            return indexXc;
        } else {
            remove(key);
        }
        return null;
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public boolean put(String key, IndexXc indexXc) {
        // True only when the key had no earlier entry; an existing entry is still replaced, but
        // false is returned.
        return cache.put(key, indexXc) == null;

    }
}
