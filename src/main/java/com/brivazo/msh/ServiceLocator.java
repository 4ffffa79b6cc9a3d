package com.brivazo.msh;

import java.util.HashMap;
import java.util.Map;

/**
 * The module services registry: a module registers its implementation of a service api under the
 * service's name, and others look it up by api and name (null while none is registered).
 */
public class ServiceLocator {
    private static final Map<String, Object> services = new HashMap<>();

    public static synchronized void registerService(String name, Object service) {
        services.put(name, service);
    }

    public static synchronized <T> T getService(Class<T> api, String name) {
        Object service = services.get(name);
        return api.isInstance(service) ? api.cast(service) : null;
    }
}
