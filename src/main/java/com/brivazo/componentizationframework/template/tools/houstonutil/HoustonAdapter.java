package com.brivazo.componentizationframework.template.tools.houstonutil;

import com.brivazo.houstonsdk.CacheEntity2;
import com.brivazo.houstonsdk.CacheTask;

/**
 * Hands a Houston config value on as the stub's data as it is (the value is the JSON itself, not a
 * URL to fetch it from).
 */
public class HoustonAdapter extends CacheTask<CacheEntity2> {

    @Override
    protected CacheEntity2 createEntity(String rawJsonString) {
        CacheEntity2 entity = new CacheEntity2();
        entity.extData = rawJsonString;
        return entity;
    }

    @Override
    protected String cacheSign() {
        return "";
    }

    @Override
    protected void applyData(String cache, CacheEntity2 data) {
        data.extData = cache;
    }
}
