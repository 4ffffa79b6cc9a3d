/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.PluginManager (the fork is not
 * served). The plugin registry of one web view: creates the plugins listed in config.xml (the
 * onload ones at start, the others on their first call), dispatches the page's exec calls to
 * their execute, and asks them about messages, navigations and URL remapping.
 */
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {
    private static final String TAG = "PluginManager";

    private final Map<String, PluginEntry> entries = new LinkedHashMap<String, PluginEntry>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
    private final CordovaInterface ctx;
    private final CordovaWebView app;

    public PluginManager(CordovaWebView cordovaWebView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        this.ctx = cordova;
        this.app = cordovaWebView;
        for (PluginEntry entry : pluginEntries) {
            entries.put(entry.service, entry);
        }
    }

    /** (Re)creates the plugins: the old ones are destroyed, the onload ones made at once. */
    public void init() {
        onPause(false);
        onDestroy();
        plugins.clear();
        for (PluginEntry entry : entries.values()) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /** The plugin serving this name, created on first use; null for an unknown service. */
    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            PluginEntry entry = entries.get(service);
            if (entry == null) {
                return null;
            }
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "Plugin class can't be created: " + entry.pluginClass, e);
                return null;
            }
            plugins.put(service, plugin);
            plugin.privateInitialize(service, ctx, app, app.getPreferences());
        }
        return plugin;
    }

    /** The plugins created so far, in config.xml order. */
    public List<CordovaPlugin> getLoadedPlugins() {
        return new ArrayList<CordovaPlugin>(plugins.values());
    }

    /** A page's cordova.exec(service, action, args): the plugin's answer goes to callbackId. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            Log.d(TAG, "exec() call to unknown plugin: " + service);
            app.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION), callbackId);
            return;
        }
        CallbackContext callbackContext = new CallbackContext(callbackId, app);
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            Log.e(TAG, "Uncaught exception from plugin", e);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
        }
    }

    /** Hands a message to every plugin; the first non-null answer wins, else the host's. */
    public Object postMessage(String id, Object data) {
        for (CordovaPlugin plugin : getLoadedPlugins()) {
            Object answer = plugin.onMessage(id, data);
            if (answer != null) {
                return answer;
            }
        }
        return ctx.onMessage(id, data);
    }

    public boolean onOverrideUrlLoading(String url) {
        for (CordovaPlugin plugin : getLoadedPlugins()) {
            if (plugin.onOverrideUrlLoading(url)) {
                return true;
            }
        }
        return false;
    }

    /** Local files are allowed unless a plugin decides otherwise; everything else needs a plugin's yes. */
    public boolean shouldAllowNavigation(String url) {
        for (CordovaPlugin plugin : getLoadedPlugins()) {
            Boolean allowed = plugin.shouldAllowNavigation(url);
            if (allowed != null) {
                return allowed;
            }
        }
        return url.startsWith("file://") || url.startsWith("about:blank");
    }

    public Uri remapUri(Uri uri) {
        for (CordovaPlugin plugin : getLoadedPlugins()) {
            Uri remapped = plugin.remapUri(uri);
            if (remapped != null) {
                return remapped;
            }
        }
        return null;
    }

    public void onReset() {
        for (CordovaPlugin plugin : getLoadedPlugins()) {
            plugin.onReset();
        }
    }

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : getLoadedPlugins()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : getLoadedPlugins()) {
            plugin.onResume(multitasking);
        }
    }

    public void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : getLoadedPlugins()) {
            plugin.onNewIntent(intent);
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : getLoadedPlugins()) {
            plugin.onDestroy();
        }
    }
}
