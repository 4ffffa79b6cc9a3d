/*
 * Builds the container's Cordova web view on a MITWebViewEngine that wraps a new MITWebView, and
 * lets callers show an HTML string in it through loadData.
 */
package com.brivazo.hdp.plugins.mitengine.container;

import android.app.Activity;

import com.brivazo.hdp.framework.extend.HDPWebView;
import com.brivazo.hdp.plugins.mitengine.MITWebView;
import com.brivazo.hdp.plugins.mitengine.MITWebViewEngine;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;

/**
 * The web container's Cordova web view: a MITWebView under the Cordova engine.
 */
public class MeiliCordovaWebViewImpl extends CordovaWebViewImpl implements HDPWebView {

    public MeiliCordovaWebViewImpl(CordovaWebViewEngine engine) {
        super(engine);
    }

    public static CordovaWebViewEngine createEngine(Activity activity, CordovaPreferences preferences) {
        return new MITWebViewEngine(new MITWebView(activity));
    }

    /**
     * getView returns the engine's view; the cast holds when the engine came from createEngine,
     * whose view is a MITWebView.
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {
        ((MITWebView) getView()).loadData(data, mimeType, encoding);
    }
}
