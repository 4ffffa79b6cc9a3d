package com.brivazo.houstonsdk;

/**
 * 数据来源 key->value
 */
interface ConfigSource {

    String getValue(HoustonKey key);

    /**
     * ConfigSyncer only passes payloads for which GroupContainer.copyValid returned non-null.
     */
    void update(GroupContainer data);
}
