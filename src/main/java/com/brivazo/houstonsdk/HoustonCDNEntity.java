/*
 * Cache entity holding the url that CdnProducer downloads extData from.
 */
package com.brivazo.houstonsdk;

public class HoustonCDNEntity extends CacheEntity2{
    String url = "";
}
