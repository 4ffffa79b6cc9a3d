package com.brivazo.hdp.framework.extend;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

import java.util.Map;

/**
 * Base of the app's JS plugins: short ways to answer the page, and extra request headers for the
 * pages the web view loads.
 */
public class HDPBasePlugin extends CordovaPlugin {

    /**
     * Headers to send along when the web view requests this URL; null for none.
     */
    public Map<String, String> getExtraRequestHeaders(String url) {
        return null;
    }

    protected void sendCallbackContextSuccess(CallbackContext callbackContext) {
        sendCallbackContextResult(callbackContext, new PluginResult(PluginResult.Status.OK));
    }

    protected void sendCallbackContextSuccess(CallbackContext callbackContext, String message) {
        sendCallbackContextResult(callbackContext, new PluginResult(PluginResult.Status.OK, message));
    }

    protected void sendCallbackContextError(CallbackContext callbackContext) {
        sendCallbackContextResult(callbackContext, new PluginResult(PluginResult.Status.ERROR));
    }

    protected void sendCallbackContextError(CallbackContext callbackContext, String message) {
        sendCallbackContextResult(callbackContext, new PluginResult(PluginResult.Status.ERROR, message));
    }

    /** A call whose callback is gone (null) is answered nowhere. */
    protected void sendCallbackContextResult(CallbackContext callbackContext, PluginResult result) {
        if (callbackContext != null) {
            callbackContext.sendPluginResult(result);
        }
    }
}
