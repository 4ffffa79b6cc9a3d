/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.CordovaController (the fork is not
 * served). The Cordova activity's work as a helper object of a host activity: it reads
 * res/xml/config.xml, makes the web view with its plugins, loads pages, and passes the activity's
 * lifecycle, results and menus on to the plugins. The host places getView() itself.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Map;

public abstract class CordovaController {

    protected Activity activity;
    public CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected CordovaInterfaceImpl cordovaInterface;
    protected ArrayList<PluginEntry> pluginEntries;
    protected String launchUrl;
    protected boolean keepRunning = true;

    public CordovaController(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        loadConfig();
        cordovaInterface = makeCordovaInterface();
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
        init();
    }

    protected void init() {
        appView = makeWebView();
        createViews();
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        preferences = parser.getPreferences();
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    /** Lays out the web view; the host activity adds the root view where it wants it. */
    protected void createViews() {
    }

    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    protected abstract CordovaWebViewEngine makeWebViewEngine();

    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new CordovaInterfaceImpl(activity, null) {
            @Override
            public Object onMessage(String id, Object data) {
                return CordovaController.this.onMessage(id, data);
            }
        };
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        keepRunning = preferences.getBoolean("KeepRunning", true);
        appView.loadUrlIntoView(url, true);
    }

    public void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params) {
        appView.showWebPage(url, openExternal, clearHistory, params);
    }

    /** Loads the current page again, with the same plugins. */
    public void reload() {
        if (appView != null && appView.getUrl() != null) {
            appView.loadUrlIntoView(appView.getUrl(), false);
        }
    }

    public void onPause() {
        if (appView != null) {
            appView.handlePause(keepRunning);
        }
    }

    public void onResume() {
        if (appView != null) {
            appView.handleResume(keepRunning);
        }
    }

    public void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        cordovaInterface.onSaveInstanceState(outState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (appView != null) {
            appView.postMessage("onCreateOptionsMenu", menu);
        }
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        if (appView != null) {
            appView.postMessage("onPrepareOptionsMenu", menu);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (appView != null) {
            appView.postMessage("onOptionsItemSelected", item);
        }
        return true;
    }

    /** A message no plugin answered: a page load error, or "exit" from the page. */
    public Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id) && data instanceof org.json.JSONObject) {
            org.json.JSONObject error = (org.json.JSONObject) data;
            onReceivedError(error.optInt("errorCode"), error.optString("description"), error.optString("url"));
        } else if ("exit".equals(id)) {
            activity.finish();
        }
        return null;
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }
}
