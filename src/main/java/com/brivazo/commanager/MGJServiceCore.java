/*
 * Resolves a service name to an MGServiceFactory. getServiceCom scans all component configs for
 * one whose service list contains the name. requestService makes sure that component's entry is
 * up, then calls the entry's provideService method with the name and returns the result.
 * Reflection failures are wrapped in a COM_SERVICE_INIT_ERROR exception, and a name that no config
 * lists yields null.
 */
package com.brivazo.commanager;

import android.util.Log;

import com.brivazo.commanager.service.MGServiceFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

class MGJServiceCore {
    private static final String TAG = "MGJServiceCore";

    private final MGJComCore mComCore;

    MGJServiceCore(MGJComCore core) {
        this.mComCore = core;
    }

    MGServiceFactory requestService(String serviceName) throws MGJComException {
        MGJComConfig com = this.getServiceCom(serviceName);
        MGServiceFactory serviceFactory = null;
        Exception throwable = null;
        if (com == null) {
            Log.w(TAG, "Can not find service " + serviceName + " definition in any com! " +
                    "Please check content of file /assets/dynamic/plugin_config.json.");
            return null;
        } else {
            try {
                // A reference is added only when the category is not yet initialised; an entry
                // that is already running is used as is.
                if (!this.mComCore.ifCateInited(com.catagory)) {
                    this.mComCore.addRef(com.catagory);
                }
                MGJComCore.MGJEntryInfo info = this.mComCore.getEntryByCate(com.catagory);
                if (info == null) {
                    throw new MGJComException(MGJComException.ErrorCode.COM_SERVICE_INIT_ERROR,
                            "Can't get entry info of com named " + com.catagory + " after com init!");
                }
                if (info.mClazz == null || info.mEntry == null) {
                    throw new MGJComException(MGJComException.ErrorCode.COM_SERVICE_INIT_ERROR,
                            "Can't get instance of ComEntry in com " + com.catagory + " after com init!");
                }
                Method serviceProvider = info.mServiceProvider;
                if (serviceProvider == null) {
                    throw new MGJComException(MGJComException.ErrorCode.COM_SERVICE_INIT_ERROR,
                            "Can't find method for provide service impl in " + com.catagory);
                }
                // The provider gets the requested name, so one entry can serve several names; a
                // null result is returned to the caller unchanged.
                serviceFactory = (MGServiceFactory) serviceProvider.invoke(info.mEntry, serviceName);
            } catch (InvocationTargetException | IllegalAccessException e) {
                throwable = e;
            }
            // Only reflection errors land here; an MGJComException from addRef or from the checks
            // above propagates directly.
            if (throwable != null) {
                throw new MGJComException(MGJComException.ErrorCode.COM_SERVICE_INIT_ERROR,
                        "Request service " + serviceName + " definition in com " + com.catagory + " failed! Because of " + throwable.getMessage(),
                        throwable);
            }
            return serviceFactory;
        }
    }

    /**
     * Returns the first config in the map's iteration order that lists the name. It returns null
     * when the core, its data or the config map is missing or empty, or when no config lists the
     * name.
     */
    private MGJComConfig getServiceCom(String serviceName) {
        if (this.mComCore != null && this.mComCore.mMGJComCoreData != null) {
            Map coms = this.mComCore.mMGJComCoreData.getAllConfig();
            if (coms != null && coms.size() != 0) {
                Iterator iter = coms.entrySet().iterator();
                MGJComConfig com = null;
                while (iter.hasNext()) {
                    Entry comEntry = (Entry) iter.next();
                    List<String> services = ((MGJComConfig) comEntry.getValue()).getServices();
                    if (services != null && services.size() != 0 && services.contains(serviceName)) {
                        com = (MGJComConfig) comEntry.getValue();
                        break;
                    }
                }
                return com;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
