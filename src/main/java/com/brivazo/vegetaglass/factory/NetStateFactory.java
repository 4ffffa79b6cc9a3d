/*
 * Registers under "net_state" by default and returns the eagerly created NetStateService, so all
 * callers add into one byte-count map.
 */
package com.brivazo.vegetaglass.factory;

import com.brivazo.commanager.service.MGService;
import com.brivazo.commanager.service.MGServiceFactory;
import com.brivazo.vegetaglass.NetStateService;

public class NetStateFactory extends MGServiceFactory {

    public NetStateFactory() {
        this("net_state");
    }

    public NetStateFactory(String factoryId) {
        super(factoryId);
    }

    @Override
    public MGService obtainServiceImpl() {
        return NetStateService.getInstance();
    }
}
