/*
 * Registers under "event_collection" by default and returns EventRouter.getInstance() on each
 * service request; the second constructor takes a different id.
 */
package com.brivazo.vegetaglass.factory;

import com.brivazo.commanager.service.MGService;
import com.brivazo.commanager.service.MGServiceFactory;
import com.brivazo.utils.EventRouter;

public class EventCollectionFactory extends MGServiceFactory {

    public EventCollectionFactory() {
        this("event_collection");
    }

    public EventCollectionFactory(String factoryId) {
        super(factoryId);
    }

    @Override
    public MGService obtainServiceImpl() {
        return EventRouter.getInstance();
    }
}
