package com.brivazo.commanager.service;

/**
 * Base of the typed gateways to the service pool; a null answer means the service is not
 * available now.
 */
public class MGServiceProxy {

    protected MGService getServiceFromPool(String key) {
        return MGServiceContainer.getService(key);
    }
}
