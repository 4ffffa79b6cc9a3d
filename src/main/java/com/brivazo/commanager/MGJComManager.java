package com.brivazo.commanager;

import android.content.Context;

import com.brivazo.commanager.service.MGServiceContainer;
import com.brivazo.commanager.service.MGServiceFactory;

/**
 * The one entry to commanager: init loads the component configs, after which services are found
 * by key and component methods are called by category, synchronously (invoke) or through the main
 * thread (request, answered by sendResponse).
 */
public class MGJComManager {

    MGJComCore mMGJComCore;
    private final MGJComProxy mProxy = new MGJComProxy();
    private boolean mIfKillProcess;

    private static final MGJComManager sInstance = new MGJComManager();

    public static MGJComManager instance() {
        return sInstance;
    }

    private MGJComManager() {
    }

    /**
     * configUrl is where the upgrade list is fetched from when dynamic components are supported.
     * Services that listeners already wait for are opened at the end.
     */
    public synchronized void init(Context context, String configUrl) {
        if (mMGJComCore != null) {
            return;
        }
        MGJComCore core = new MGJComCore(context.getApplicationContext(), configUrl);
        core.init();
        mMGJComCore = core;
        core.startDld();
        MGServiceContainer.openWaiting();
    }

    public boolean isInited() {
        return mMGJComCore != null && mMGJComCore.ifInit();
    }

    /**
     * The factory of the component that lists the service, or null when none does.
     */
    public MGServiceFactory requestService(String serviceName) throws MGJComException {
        if (!isInited()) {
            throw new MGJComException(MGJComException.ErrorCode.COM_MANAGER_NOT_INIT, "com manager has not inited");
        }
        return mMGJComCore.mMGJServiceCore.requestService(serviceName);
    }

    public MGJComResponse invoke(MGJComRequest request) {
        return mProxy.doInvoke(request);
    }

    public void request(MGJComRequest request) {
        mProxy.doRequest(request);
    }

    public void sendResponse(long requestCode, MGJComResponse response) {
        mProxy.sendResponse(requestCode, response);
    }

    boolean ifReplaceToPlugin(String category) {
        return mMGJComCore.ifSupportPlugCategory(category);
    }

    /**
     * Set when an upgrade installed a component: it takes effect once the process restarts.
     */
    void setIfKillProcress(boolean ifKill) {
        mIfKillProcess = ifKill;
    }
}
