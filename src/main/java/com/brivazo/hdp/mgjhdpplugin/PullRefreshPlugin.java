/*
 * Lets the page switch pull-to-refresh on or off and end a running refresh, through the
 * RefreshWebView held by the container's controller when that controller is an
 * MITContainerController. enable and disable set the view's enableFresh flag and answer success at
 * once. stopRefresh posts refreshOver to the UI thread and answers success without waiting for it.
 * The method returns true for every action, including unknown ones and the cases with no delegate,
 * no matching controller or no view, and those cases send no result.
 */
package com.brivazo.hdp.mgjhdpplugin;

import com.brivazo.hdp.framework.extend.HDPBasePlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class PullRefreshPlugin extends HDPBasePlugin {
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {

        if (cordova.getActivity().isFinishing()) {
            return true;
        }
        if(cordova.getContainerDelegate() != null) {
            if(cordova.getContainerDelegate().getCordovaController() instanceof MITContainerController) {
                final RefreshWebView refreshWebView = ((MITContainerController)cordova.getContainerDelegate().getCordovaController()).getRefreshWebView();
                if (refreshWebView != null) {
                    if (action.equals("enable")) {
                        // RefreshWebView.childIsOnTop reads this flag and reports false while it
                        // is off, so disabling stops new pulls from starting.
                        refreshWebView.enableFresh = true;
                        sendCallbackContextSuccess(callbackContext, "success");
                        return true;
                    }
                    if (action.equals("disable")) {
                        refreshWebView.enableFresh = false;
                        sendCallbackContextSuccess(callbackContext, "success");
                        return true;
                    }
                    if (action.equals("stopRefresh")) {

                        if (refreshWebView != null) {
                            try {
                                cordova.getActivity();
                                cordova.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // refreshOver is posted to the UI thread, and the success
                                        // reply below is sent before it runs.
                                        refreshWebView.refreshOver(null);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sendCallbackContextSuccess(callbackContext, "success");
                            return true;
                        }
                    }
                }
            }
        }
        return true;
    }

}
