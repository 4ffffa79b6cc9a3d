package com.brivazo.componentizationframework.core.network.api;

/**
 * Where a request's data comes from: the network, the response cache, or both.
 */
public enum CachePolicy {
    /** The network alone; its answer is not cached. */
    NETWORK_ONLY(false),
    /** The cached answer alone. */
    CACHE_ONLY(false),
    /** The cached answer at once, then the network's, which is cached. */
    CACHE_AND_NETWORK(true),
    /** The network, and the cached answer when the network fails; answers are cached. */
    CACHE_ON_NETWORK_FAILED(true);

    private final boolean cacheNetworkResponse;

    CachePolicy(boolean cacheNetworkResponse) {
        this.cacheNetworkResponse = cacheNetworkResponse;
    }

    /** Whether a successful network answer is written to the cache. */
    public boolean isCacheNetworkResponse() {
        return cacheNetworkResponse;
    }
}
