/*
 * Config source that adds initialization, a version string, stub registration, saving and a group
 * listing.
 */
package com.brivazo.houstonsdk;

import java.util.Map;

interface ConfigStore extends ConfigSource {

    void initialize();

    String getVersion();

    void put(HoustonKey key, HoustonStub houstonStub);

    void save();

    Map<HoustonKey, String> getGroups();
}
