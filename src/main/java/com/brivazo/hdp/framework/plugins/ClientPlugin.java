package com.brivazo.hdp.framework.plugins;

import com.brivazo.hdp.framework.extend.HDPBasePlugin;
import com.brivazo.hdp.framework.util.PluginsInjectUtil;
import com.brivazo.hdp.framework.util.WebFileHandler;

/**
 * Gives every loaded page the JS side of the bridge (cordova.js and the plugins' JS) once the page
 * has finished loading.
 */
public class ClientPlugin extends HDPBasePlugin {

    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageFinished".equals(id)) {
            injectCordovaJsFile();
        }
        return null;
    }

    protected void injectCordovaJsFile() {
        String cordovaJs = WebFileHandler.getScriptFile(cordova.getActivity(), "js/cordova.android.js");
        webView.getEngine().evaluateJavascript(cordovaJs + PluginsInjectUtil.getPluginsJs());
    }
}
