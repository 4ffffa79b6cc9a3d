/*
 * Cache entity holding an API name and version, both defaulting to "".
 */
package com.brivazo.houstonsdk;

public class HoustonMWPEntity extends CacheEntity2 {
    public String apiName = "";
    public String apiVersion = "";
}
