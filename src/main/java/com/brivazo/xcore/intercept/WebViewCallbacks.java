/*
 * Default WebView event hooks; every method does nothing except request interception.
 */
package com.brivazo.xcore.intercept;

import android.webkit.WebResourceResponse;

public class WebViewCallbacks {
    /**
     * Passes the url to onRequestIntercepted, then returns null so the request isn't replaced.
     */
    public WebResourceResponse shouldInterceptRequest(String url) {
        onRequestIntercepted(url);
        return null;
    }

    public void onRequestIntercepted(String url) {

    }

    public void onReceivedError(int errorCode, String description,
                                String failingUrl) {

    }

    public void onPageStarted(String pageUrl) {

    }

    public void onPageFinished(String pageUrl) {

    }

}
