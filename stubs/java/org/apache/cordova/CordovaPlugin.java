/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.CordovaPlugin (the fork is not
 * served). The base of every JS plugin: PluginManager creates it from config.xml, hands it the
 * page's exec calls and the web view's lifecycle and navigation hooks.
 */
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;
    protected CordovaPreferences preferences;
    private String serviceName;

    /** Called by PluginManager once, right after the plugin is created. */
    public final void privateInitialize(String serviceName, CordovaInterface cordova,
            CordovaWebView webView, CordovaPreferences preferences) {
        this.serviceName = serviceName;
        this.preferences = preferences;
        initialize(cordova, webView);
        pluginInitialize();
    }

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    protected void pluginInitialize() {
    }

    public String getServiceName() {
        return serviceName;
    }

    /** The page's arguments arrive as one JSON array text. */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    /** Returns false for an action this plugin does not know. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** A message posted to all plugins (page started/finished, title, error, ...). */
    public Object onMessage(String id, Object data) {
        return null;
    }

    /** True when the plugin handled the navigation itself, so the web view does not load it. */
    public boolean onOverrideUrlLoading(String url) {
        return false;
    }

    /** True or false decides; null leaves the decision to the other plugins. */
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    /** A URI to load instead of the given one, or null to load it as it is. */
    public Uri remapUri(Uri uri) {
        return null;
    }

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** The web view is about to load a new page. */
    public void onReset() {
    }
}
