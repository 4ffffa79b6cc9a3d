package com.brivazo.hdp.mgjhdpplugin;

import android.content.Intent;

import com.brivazo.hdp.framework.extend.HDPBasePlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * The page's navigation bar: it sets the bar's center title and right title through the
 * container. MGPageNavigatePlugin adds the icons, menus and cart.
 */
public class PageNavigatePlugin extends HDPBasePlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Intent intent = new Intent();
        if (action.equals("setCenterItemTitle")) {
            return setTitle(args, intent);
        } else if (action.equals("setRightTitle")) {
            return setRightTitle(args, intent);
        }
        return false;
    }

    /** intent: what the screen is told; here the container takes the title. */
    protected boolean setTitle(JSONArray args, Intent intent) {
        if (args.length() > 0 && cordova.getContainerDelegate() != null) {
            cordova.getContainerDelegate().performAction("setTitle", null, args.optString(0));
        }
        return true;
    }

    protected boolean setRightTitle(JSONArray args, Intent intent) {
        if (args.length() > 0 && cordova.getContainerDelegate() != null) {
            cordova.getContainerDelegate().performAction("setNavRightTitleText", null, args.optString(0));
        }
        return true;
    }
}
