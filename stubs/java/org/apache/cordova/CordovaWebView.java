/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.CordovaWebView (the fork is not
 * served). A web view with its plugins: what controllers and plugins call.
 */
package org.apache.cordova;

import android.content.Intent;
import android.view.View;

import java.util.List;
import java.util.Map;

public interface CordovaWebView {

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    boolean isInitialized();

    View getView();

    void loadUrl(String url);

    /** recreatePlugins: a fresh set of plugins for the new page. */
    void loadUrlIntoView(String url, boolean recreatePlugins);

    void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params);

    boolean canGoBack();

    String getUrl();

    CordovaWebViewEngine getEngine();

    PluginManager getPluginManager();

    CordovaPreferences getPreferences();

    void sendPluginResult(PluginResult pluginResult, String callbackId);

    Object postMessage(String id, Object data);

    void handlePause(boolean keepRunning);

    void handleResume(boolean keepRunning);

    void handleDestroy();

    void onNewIntent(Intent intent);
}
