/*
 * Passes web page notifications to the native event bus. Each action wraps a name and value in an
 * Intent, posts it on the UI thread and replies success at once. sendNotification uses the page's
 * event name as the Intent action, with the value keyed by a prefix plus that name. Register and
 * remove post fixed actions that carry the event name under KEY_WEB_EVENT_NAME.
 */
package com.brivazo.hdp.mgjhdpplugin;

import android.content.Intent;

import com.ixronex.eventbus.EventBusHolder;
import com.brivazo.hdp.framework.extend.HDPBasePlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class MGJGlobalNotificationPlugin extends HDPBasePlugin {

    public static final String KEY_WEB_EVENT_NAME = "key_web_event_name";

    public static final String EVENT_FROM_WEB_PREFIX = "event_from_web_prefix";

    public static final String EVENT_REGISTER_WEB_EVENT = "event_register_web_event";

    public static final String EVENT_REMOVE_WEB_EVENT = "event_remove_web_event";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        // A finishing activity counts as handled, though no result is sent.
        if (cordova.getActivity().isFinishing()) {
            return true;
        }
        if (action.equals("sendNotification")) {
            // Needs a name and a payload: ["cartChanged", "x"] posts action cartChanged with extra
            // event_from_web_prefixcartChanged = "x". Too few arguments fall through to false.
            if (args.length() > 1) {
                postEvent(args.getString(0), EVENT_FROM_WEB_PREFIX + args.getString(0),
                        args.getString(1), callbackContext);
                return true;
            }
        } else if (action.equals("registerNotification")) {
            if (args.length() > 0) {
                postEvent(EVENT_REGISTER_WEB_EVENT, KEY_WEB_EVENT_NAME,
                        args.getString(0), callbackContext);
                return true;
            }
        } else if (action.equals("removeNotification")) {
            if (args.length() > 0) {
                postEvent(EVENT_REMOVE_WEB_EVENT, KEY_WEB_EVENT_NAME,
                        args.getString(0), callbackContext);
                return true;
            }
        }
        return false;
    }

    public void postEvent(String eventName, final String key, final String value, final CallbackContext callbackContext){
        final Intent intent = new Intent();
        intent.setAction(eventName);
        intent.putExtra(key, value);
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bus post waits for the UI thread, but success is sent before it runs.
                EventBusHolder.getBus().post(intent);
            }
        });
        sendCallbackContextSuccess(callbackContext);
    }

}
