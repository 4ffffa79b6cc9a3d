/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.CordovaInterfaceImpl (the fork is
 * not served). The host side of CordovaInterface for one activity and its web container: routes an
 * activity result back to the plugin that asked for it, also across a re-created activity.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;

public class CordovaInterfaceImpl implements CordovaInterface {
    private static final String KEY_CALLBACK_SERVICE = "callbackService";

    protected Activity activity;
    protected MeiliWebContainerInterface containerDelegate;
    protected PluginManager pluginManager;
    protected CordovaPlugin activityResultCallback;
    protected String initCallbackService;

    public CordovaInterfaceImpl(Activity activity, MeiliWebContainerInterface containerDelegate) {
        this.activity = activity;
        this.containerDelegate = containerDelegate;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public MeiliWebContainerInterface getContainerDelegate() {
        return containerDelegate;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    /** The web view's plugins exist: a callback saved before a restart is found again. */
    public void onCordovaInit(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
        if (initCallbackService != null) {
            activityResultCallback = pluginManager.getPlugin(initCallbackService);
            initCallbackService = null;
        }
    }

    /** True when a plugin took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityResultCallback != null) {
            outState.putString(KEY_CALLBACK_SERVICE, activityResultCallback.getServiceName());
        }
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        initCallbackService = savedInstanceState.getString(KEY_CALLBACK_SERVICE);
    }
}
