package com.brivazo.hdp.framework.extend;

/**
 * A Cordova web view that can also show an HTML string.
 */
public interface HDPWebView {

    void loadData(String data, String mimeType, String encoding);
}
