/*
 * Holds one cache entry: its key, a reuse sign and the business data.
 */
package com.brivazo.houstonsdk;

public class CacheEntity2 {
    public HoustonKey key = HoustonKey.EMPTY;
    /**
     * Key一定相同的情况下，如果SIGN也相同，则视为可使用的缓存
     */
    public String cacheSign = "";
    /**
     * 真正业务的数据
     */
    public String extData = "";
}
