/*
 * Gives the page a string key-value store backed by one private SharedPreferences file,
 * SP4StoragePlugin, opened on first use. execute checks the arguments for each of its set, get and
 * remove actions, then routes them through executeSharedPreferences with an operation kind. A bad
 * argument list or an unknown action sends ERROR and returns false. Writes use apply, so OK is
 * sent before the change reaches disk.
 */
package com.brivazo.hdp.mgjhdpplugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivazo.hdp.framework.extend.HDPBasePlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class StoragePlugin extends HDPBasePlugin {

    private static final String TAG = "StoragePlugin";

    /**
     * Opened from the application on the first call and reused afterwards.
     */
    private SharedPreferences mSp;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (cordova.getActivity().isFinishing()) {
            return true;
        }

        if (action.equals("CDVSetValueForKey")) {
            // Set needs exactly two string arguments, key then value, so a third argument or a
            // non-string value sends ERROR.
            if (2 == args.length() && args.get(0) instanceof String && args.get(1) instanceof String) {
                executeSharedPreferences(EXECUTE_TYPE.SET_ITEM, (String) args.get(0), (String) args.get(1));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                return true;
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
            return false;
        } else if (action.equals("CDVGetValueForKey")) {
            // Get accepts one or more arguments but reads only the first, and answers OK with
            // whatever getString returns, which is null for a missing key.
            if (1 <= args.length() && args.get(0) instanceof String) {
                String ret = executeSharedPreferences(EXECUTE_TYPE.GET_ITEM, (String) args.get(0), null);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ret));
                return true;
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
            return false;
        } else if (action.equals("CDVRemoveValueForKey")) {
            // Unlike get, remove needs exactly one argument.
            if (1 == args.length() && args.get(0) instanceof String) {

                executeSharedPreferences(EXECUTE_TYPE.REMOVE_ITEM, (String) args.get(0), null);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                return true;
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
            return false;
        }
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
        return false;
    }

    private enum EXECUTE_TYPE {
        SET_ITEM, GET_ITEM, REMOVE_ITEM
    }


    /**
     * Returns the stored value only for GET_ITEM. Set and remove return null after queuing the
     * change with apply.
     */
    private String executeSharedPreferences(EXECUTE_TYPE type, String key, String value) {
        if (mSp == null) {
            mSp = cordova.getActivity().getApplication().getSharedPreferences("SP4StoragePlugin", Context.MODE_PRIVATE);
        }
        switch (type) {
            case SET_ITEM:
                mSp.edit().putString(key, value).apply();
                break;
            case GET_ITEM:
                return mSp.getString(key, null);
            case REMOVE_ITEM:
                mSp.edit().remove(key).apply();
                break;
            default:
                break;
        }
        return null;
    }
}
