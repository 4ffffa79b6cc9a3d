package com.facebook.imagepipeline.cache;

import com.facebook.common.references.CloseableReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Fresco's CountingMemoryCache (see
 * com.facebook.common.references.CloseableReference): a memory cache of shared references,
 * bounded in bytes, that drops its least recently used entries first. The cache holds its own
 * reference to each value, and every reference it hands out is the caller's to close.
 */
public class CountingMemoryCache<K, V> {

    private final LinkedHashMap<K, CloseableReference<V>> entries =
            new LinkedHashMap<K, CloseableReference<V>>(16, 0.75f, true);
    private final Map<K, Integer> sizes = new LinkedHashMap<K, Integer>();
    private final ValueDescriptor<V> descriptor;
    private final int maxSizeInBytes;
    private final int maxEntrySizeInBytes;
    private int sizeInBytes;

    public CountingMemoryCache(ValueDescriptor<V> descriptor, int maxSizeInBytes, int maxEntrySizeInBytes) {
        this.descriptor = descriptor;
        this.maxSizeInBytes = maxSizeInBytes;
        this.maxEntrySizeInBytes = maxEntrySizeInBytes;
    }

    /**
     * Caches the value under the key, replacing any earlier one, and returns a new reference to
     * it; a value larger than one entry may take is not cached and gives null.
     */
    public CloseableReference<V> cache(K key, CloseableReference<V> value) {
        int size = descriptor.getSizeInBytes(value.get());
        if (size > maxEntrySizeInBytes) {
            return null;
        }
        List<CloseableReference<V>> dropped = new ArrayList<CloseableReference<V>>();
        synchronized (this) {
            dropped.add(remove(key));
            entries.put(key, value.clone());
            sizes.put(key, size);
            sizeInBytes += size;
            Iterator<K> oldest = entries.keySet().iterator();
            while (sizeInBytes > maxSizeInBytes && oldest.hasNext()) {
                K old = oldest.next();
                if (!old.equals(key)) {
                    dropped.add(entries.get(old));
                    sizeInBytes -= sizes.remove(old);
                    oldest.remove();
                }
            }
        }
        for (CloseableReference<V> reference : dropped) {
            CloseableReference.closeSafely(reference);
        }
        return value.clone();
    }

    private CloseableReference<V> remove(K key) {
        CloseableReference<V> old = entries.remove(key);
        if (old != null) {
            sizeInBytes -= sizes.remove(key);
        }
        return old;
    }

    /** A new reference to the cached value, or null on a miss. */
    public synchronized CloseableReference<V> get(K key) {
        CloseableReference<V> reference = entries.get(key);
        return reference == null ? null : reference.clone();
    }

    public synchronized int getCount() {
        return entries.size();
    }

    public synchronized int getSizeInBytes() {
        return sizeInBytes;
    }

    public void clear() {
        List<CloseableReference<V>> dropped;
        synchronized (this) {
            dropped = new ArrayList<CloseableReference<V>>(entries.values());
            entries.clear();
            sizes.clear();
            sizeInBytes = 0;
        }
        for (CloseableReference<V> reference : dropped) {
            reference.close();
        }
    }
}
