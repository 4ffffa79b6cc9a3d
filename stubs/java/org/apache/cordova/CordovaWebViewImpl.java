/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.CordovaWebViewImpl (the fork is not
 * served). Joins an engine to its plugins: page events go to the plugins as messages, navigations
 * are asked of the plugins, and plugin results are handed to the page's callbacks.
 */
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class CordovaWebViewImpl implements CordovaWebView {
    private static final String TAG = "CordovaWebViewImpl";

    protected final CordovaWebViewEngine engine;
    protected PluginManager pluginManager;
    protected CordovaInterface cordova;
    protected CordovaPreferences preferences;
    private String loadedUrl;

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        if (this.cordova != null) {
            throw new IllegalStateException();
        }
        this.cordova = cordova;
        this.preferences = preferences;
        // Apache Cordova also registers its built-in CoreAndroid plugin before this; this stub
        // adds only the entries it is given.
        pluginManager = new PluginManager(this, cordova, pluginEntries);
        engine.init(this, cordova, new EngineClient(), pluginManager, new CordovaBridge(pluginManager));
        pluginManager.init();
    }

    @Override
    public boolean isInitialized() {
        return cordova != null;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public void loadUrl(String url) {
        loadUrlIntoView(url, true);
    }

    @Override
    public void loadUrlIntoView(String url, boolean recreatePlugins) {
        if (url.startsWith("javascript:")) {
            engine.loadUrl(url, false);
            return;
        }
        recreatePlugins = recreatePlugins || loadedUrl == null;
        if (recreatePlugins) {
            loadedUrl = url;
            pluginManager.init();
        }
        // Apache Cordova also arms a load timeout here that reports an error when the page does
        // not finish; none is set in this stub.
        engine.loadUrl(url, recreatePlugins);
    }

    @Override
    public void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params) {
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            url = builder.build().toString();
        }
        if (clearHistory) {
            engine.clearHistory();
        }
        if (!openExternal) {
            if (pluginManager.shouldAllowNavigation(url)) {
                loadUrlIntoView(url, true);
            } else {
                Log.w(TAG, "showWebPage: refusing to load URL into webview: " + url);
            }
            return;
        }
        // Unlike Apache Cordova, no allow-intent check (shouldOpenExternalUrl) comes before the
        // intent is started.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            cordova.getActivity().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.e(TAG, "Error loading url " + url, e);
        }
    }

    @Override
    public boolean canGoBack() {
        return engine.canGoBack();
    }

    @Override
    public String getUrl() {
        return engine.getUrl();
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CordovaPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void sendPluginResult(final PluginResult pluginResult, final String callbackId) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                engine.evaluateJavascript(pluginResult.toCallbackJs(callbackId));
            }
        });
    }

    @Override
    public Object postMessage(String id, Object data) {
        return pluginManager.postMessage(id, data);
    }

    @Override
    public void handlePause(boolean keepRunning) {
        if (!isInitialized()) {
            return;
        }
        // Apache Cordova also fires the page's pause event here and a resume event on resume; this
        // stub fires neither.
        pluginManager.onPause(keepRunning);
        if (!keepRunning) {
            engine.setPaused(true);
        }
    }

    @Override
    public void handleResume(boolean keepRunning) {
        if (!isInitialized()) {
            return;
        }
        engine.setPaused(false);
        pluginManager.onResume(keepRunning);
    }

    @Override
    public void handleDestroy() {
        if (!isInitialized()) {
            return;
        }
        pluginManager.onDestroy();
        engine.destroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (pluginManager != null) {
            pluginManager.onNewIntent(intent);
        }
    }

    /** What the engine reports: page events become plugin messages. */
    protected class EngineClient implements CordovaWebViewEngine.Client {

        @Override
        public void onPageStarted(String newUrl) {
            pluginManager.onReset();
            pluginManager.postMessage("onPageStarted", newUrl);
        }

        @Override
        public void onPageFinishedLoading(String url) {
            pluginManager.postMessage("onPageFinished", url);
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            JSONObject data = new JSONObject();
            try {
                data.put("errorCode", errorCode);
                data.put("description", description);
                data.put("url", failingUrl);
            } catch (JSONException e) {
                // keys and values are plain
            }
            pluginManager.postMessage("onReceivedError", data);
        }

        @Override
        public boolean onNavigationAttempt(String url) {
            if (pluginManager.onOverrideUrlLoading(url)) {
                return true;
            }
            if (pluginManager.shouldAllowNavigation(url)) {
                return false;
            }
            // Apache Cordova first hands a URL that its external rules allow to showWebPage to
            // open in another app; this stub blocks it.
            Log.w(TAG, "Blocked navigation to non-allowed URL: " + url);
            return true;
        }
    }
}
