/*
 * Answers the page's getPtpUrl action with the channel name from the tracking session singleton as
 * an OK result, and any exception while reading it becomes an ERROR result instead. Other actions
 * return false, and a finishing activity makes every action return true with no result.
 */
package com.brivazo.hdp.mgjhdpplugin;

import com.brivazo.hdp.framework.extend.HDPBasePlugin;
import com.brivazo.track.TrackSession;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class PtpPlugin extends HDPBasePlugin {

    private static final String TAG = "PtpPlugin";

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();

    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        if (cordova.getActivity().isFinishing()) {
            return true;
        }
        if (action.equals("getPtpUrl")) {
            try {
                // The result carries the session channel exactly as the session returns it.
                String channelName = TrackSession.getInstance().getChannel();
                this.sendCallbackContextResult(callbackContext, new PluginResult(PluginResult.Status.OK, channelName));
            } catch (Exception ex) {
                this.sendCallbackContextResult(callbackContext, new PluginResult(PluginResult.Status.ERROR));
            }
            return true;
        }
        return false;
    }
}
