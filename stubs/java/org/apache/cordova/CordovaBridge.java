/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.CordovaBridge (the fork is not
 * served). The page side (js/cordova.android.js) calls native code through prompt():
 * prompt("", "gap_init:") answers a secret, then
 * prompt(argsJson, "gap:" + JSON.stringify([secret, service, action, callbackId])) is an exec call.
 * A prompt that is none of these is not the bridge's, and gets null.
 */
package org.apache.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.security.SecureRandom;

public class CordovaBridge {
    private static final String TAG = "CordovaBridge";

    private final PluginManager pluginManager;
    private volatile int bridgeSecret = -1;

    public CordovaBridge(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public String promptOnJsPrompt(String origin, String message, String defaultValue) {
        if (defaultValue == null) {
            return null;
        }
        if (defaultValue.startsWith("gap_init:")) {
            bridgeSecret = new SecureRandom().nextInt(Integer.MAX_VALUE);
            return Integer.toString(bridgeSecret);
        }
        if (defaultValue.startsWith("gap:")) {
            try {
                JSONArray call = new JSONArray(defaultValue.substring(4));
                if (bridgeSecret < 0 || call.getInt(0) != bridgeSecret) {
                    Log.e(TAG, "Bridge access attempt with wrong secret from " + origin);
                    return "";
                }
                pluginManager.exec(call.getString(1), call.getString(2), call.getString(3), message);
            } catch (JSONException e) {
                Log.e(TAG, "Malformed exec call", e);
            }
            return "";
        }
        return null;
    }
}
