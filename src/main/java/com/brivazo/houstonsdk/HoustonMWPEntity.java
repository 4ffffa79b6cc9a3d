package com.brivazo.houstonsdk;

/**
 * Entity carrying an API name and version, both empty unless set.
 */
public class HoustonMWPEntity extends HoustonEntity {
    public String apiName = "";
    public String apiVersion = "";
}
