package com.brivazo.hdp.framework.util;

/**
 * The JS that follows cordova.js into a page: it tells the page that the native plugins can be
 * called now ("deviceready").
 */
public class PluginsInjectUtil {

    public static String getPluginsJs() {
        return "\nwindow.cordova.fireDocumentEvent('deviceready');\n";
    }
}
