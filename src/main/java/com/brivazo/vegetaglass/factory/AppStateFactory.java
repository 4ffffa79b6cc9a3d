/*
 * Registers under "app_state" by default and returns the single AppStateService instance, so every
 * lookup shares one foreground flag.
 */
package com.brivazo.vegetaglass.factory;

import com.brivazo.commanager.service.MGService;
import com.brivazo.commanager.service.MGServiceFactory;
import com.brivazo.vegetaglass.AppStateService;

public class AppStateFactory extends MGServiceFactory {
    public AppStateFactory() {
        this("app_state");
    }

    public AppStateFactory(String factoryId) {
        super(factoryId);
    }

    @Override
    public MGService obtainServiceImpl() {
        return AppStateService.getInstance();
    }
}
