/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.CordovaWebViewEngine (the fork is
 * not served). The kernel under a CordovaWebView: it loads pages, runs the bridge's JS, and tells
 * its Client about page events and navigation attempts.
 */
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {

    void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client,
            PluginManager pluginManager, CordovaBridge bridge);

    View getView();

    void loadUrl(String url, boolean clearNavigationStack);

    /** Runs JS in the page (plugin results, document events). */
    void evaluateJavascript(String js);

    void stopLoading();

    String getUrl();

    void clearHistory();

    boolean canGoBack();

    boolean goBack();

    void setPaused(boolean paused);

    void destroy();

    /** Implemented by CordovaWebViewImpl. */
    interface Client {

        void onPageStarted(String newUrl);

        void onPageFinishedLoading(String url);

        void onReceivedError(int errorCode, String description, String failingUrl);

        /** True when the navigation is taken over (by a plugin, or refused). */
        boolean onNavigationAttempt(String url);
    }
}
