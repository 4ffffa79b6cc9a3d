/*
 * Registry that adds and removes CacheEntity2 receivers and syncs a key.
 */
package com.brivazo.houstonsdk;

/**
 * 注册中心的接口
 */
interface ReceiverRegistry
{
    void register(CacheEntity2 houstonEntity);

    void unregister(CacheEntity2 houstonEntity);

    void syncKey(HoustonKey groupKey);
}
