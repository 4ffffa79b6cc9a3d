/*
 * Handles three Cordova actions by posting a named action to the container delegate on the UI
 * thread. showProgress and hideProgress map to showProgressbar and hideProgressbar, and
 * showIndexAlphaPage is forwarded under its own name. Each recognised action returns true before
 * the posted work runs, and none sends a callback result. Unknown actions return false.
 */
package com.brivazo.hdp.mgjhdpplugin;

import com.brivazo.hdp.framework.extend.HDPBasePlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class ProgressPlugin extends HDPBasePlugin {

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) {

        // A finishing activity short-circuits every action with true, so the page sees the call as
        // handled while nothing is posted.
        if (cordova.getActivity().isFinishing()) {
            return true;
        }

        /**
         * 开启系统的进度条
         */
        if (action.equals("showProgress")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The delegate is read again inside the runnable, so a delegate missing by the
                    // time the UI thread runs it is skipped.
                    if (cordova.getContainerDelegate() != null) {
                        cordova.getContainerDelegate().performAction("showProgressbar", null);
                    }
                }
            });
            return true;
        }
        /**
         * 隐藏系统的进度条
         */
        if (action.equals("hideProgress")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cordova.getContainerDelegate() != null) {
                        cordova.getContainerDelegate().performAction("hideProgressbar", null);
                    }
                }
            });
            return true;
        }
        /**
         * 打开第A屏
         */
        if (action.equals("showIndexAlphaPage")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cordova.getContainerDelegate() != null) {
                        cordova.getContainerDelegate().performAction("showIndexAlphaPage", null);
                    }
                }
            });
            return true;
        }

        return false;
    }
}
