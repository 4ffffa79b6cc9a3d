package com.brivazo.commanager.service;

import com.brivazo.commanager.MGJComException;
import com.brivazo.commanager.MGJComManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pool of opened services, keyed by service name. A service is opened on its first request,
 * once MGJComManager is initialized: the component that lists it makes its factory, the factory
 * its implementation. Listeners of a key hear when it opens, closes or fails to open.
 */
public final class MGServiceContainer {

    private static final Map<String, MGService> pool = new HashMap<>();
    private static final Map<String, List<StatusListener>> listeners = new HashMap<>();

    private MGServiceContainer() {
    }

    /**
     * Returns null while commanager is not initialized or when no component serves the key.
     */
    public static MGService getService(String key) {
        List<StatusListener> toTell;
        MGService service;
        boolean failed = false;
        synchronized (MGServiceContainer.class) {
            service = pool.get(key);
            if (service != null || !MGJComManager.instance().isInited()) {
                return service;
            }
            try {
                MGServiceFactory factory = MGJComManager.instance().requestService(key);
                service = factory == null ? null : factory.obtainServiceImpl();
            } catch (MGJComException e) {
                e.printStackTrace();
                failed = true;
            }
            if (service != null) {
                pool.put(key, service);
            }
            toTell = listeners.get(key) == null ? null : new ArrayList<>(listeners.get(key));
        }
        if (toTell != null && (service != null || failed)) {
            for (StatusListener listener : toTell) {
                if (failed) {
                    listener.onError();
                } else {
                    listener.onOpen();
                }
            }
        }
        return service;
    }

    /**
     * If the service is open, or can be opened now, the listener hears onOpen at once.
     */
    public static void addStatusListener(StatusListener listener, String key) {
        boolean open;
        synchronized (MGServiceContainer.class) {
            List<StatusListener> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(key, list);
            }
            list.add(listener);
            open = pool.containsKey(key);
        }
        if (open) {
            listener.onOpen();
        } else {
            getService(key);
        }
    }

    /**
     * Opens every service that has listeners waiting; MGJComManager calls it once initialized.
     */
    public static void openWaiting() {
        List<String> keys;
        synchronized (MGServiceContainer.class) {
            keys = new ArrayList<>(listeners.keySet());
        }
        for (String key : keys) {
            getService(key);
        }
    }
}
