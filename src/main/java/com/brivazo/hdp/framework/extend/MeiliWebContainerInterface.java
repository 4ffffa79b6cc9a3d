package com.brivazo.hdp.framework.extend;

import org.apache.cordova.CordovaController;

/**
 * The screen that hosts a web container. Plugins ask it, by action name, to change the screen
 * (title, progress bar, error page, tracking, ...); it answers through the optional callback.
 */
public interface MeiliWebContainerInterface {

    CordovaController getCordovaController();

    /**
     * @return whether the action was carried out
     */
    boolean performAction(String action, ActionCallback callback, String... args);

    boolean performActionWithObject(String action, ActionCallback callback, Object obj);

    interface ActionCallback {

        void onActionSuccess(String action);

        void onActionFail(String action, String reason);
    }
}
