/*
 * Registers under "collection_config" by default and returns CrashReportConfig.getInstance(),
 * whose initialized state EventManager reads to force immediate uploads.
 */
package com.brivazo.vegetaglass.factory;

import com.brivazo.commanager.service.MGService;
import com.brivazo.commanager.service.MGServiceFactory;
import com.brivazo.utils.CrashReportConfig;

public class CollectionConfigFactory extends MGServiceFactory {
    public CollectionConfigFactory() {
        this("collection_config");
    }

    public CollectionConfigFactory(String factoryId) {
        super(factoryId);
    }

    @Override
    public MGService obtainServiceImpl() {
        return CrashReportConfig.getInstance();
    }
}
