package com.brivazo.xcore.xc;

import com.brivazo.xcore.util.XcPageUtil;

import java.util.HashMap;

/**
 * 创建一个 IndexXc 的缓存
 */
public class IndexXcCache {

    /**
     * With 0, the cache never expires on a timer; a positive value clears it once that many ms
     * have passed since the last clear.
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
        if (expireMillis > 0 && (System.currentTimeMillis() - lastClearTime) > expireMillis) {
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
