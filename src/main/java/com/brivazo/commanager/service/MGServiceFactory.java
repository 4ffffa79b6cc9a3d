package com.brivazo.commanager.service;

/**
 * Returned by a ComEntry's provideService(String key); gives the service implementation for the
 * key it was made for.
 */
public abstract class MGServiceFactory {

    private final String id;

    public MGServiceFactory(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public abstract MGService obtainServiceImpl();
}
