package com.brivazo.mwpsdk.cache;

import java.util.Map;

/**
 * One stored answer: raw body and headers, with the time it was stored and how long it stays
 * fresh.
 */
public class CacheBlock {

    public enum CacheStatus {
        FRESH,
        EXPIRED
    }

    public final byte[] rawBytes;
    public final Map<String, String> headers;
    private final long storedAt;
    private final long maxAgeMillis;

    public CacheBlock(byte[] rawBytes, Map<String, String> headers, long storedAt, long maxAgeMillis) {
        this.rawBytes = rawBytes;
        this.headers = headers;
        this.storedAt = storedAt;
        this.maxAgeMillis = maxAgeMillis;
    }

    public CacheStatus getCacheStatus() {
        return System.currentTimeMillis() - storedAt < maxAgeMillis ? CacheStatus.FRESH : CacheStatus.EXPIRED;
    }

    public boolean isFresh() {
        return getCacheStatus() == CacheStatus.FRESH;
    }

    public boolean isExpired() {
        return getCacheStatus() == CacheStatus.EXPIRED;
    }
}
