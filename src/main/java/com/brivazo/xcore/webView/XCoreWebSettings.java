/*
 * Implements WebSettingsInterface for one XCoreWebView, and the user agent is the only setting
 * passed on to it. The user agent setter and getter go straight to the view's setUserAgent and
 * getUserAgent. Every other setter discards its argument, and each other getter returns a fixed
 * value: false for booleans, 0 for ints, null for strings and enums. A value written through this
 * object therefore cannot be read back, except the user agent.
 */
package com.brivazo.xcore.webView;

import android.webkit.WebSettings;

import brivazo.Interface.WebSettingsInterface;

public class XCoreWebSettings implements WebSettingsInterface {
    /**
     * Public and not final, so callers can swap the view later; the user agent methods use
     * whatever view is set when they run.
     */
    public XCoreWebView webView;

    /**
     * No null check; a null view only fails once a user agent method dereferences it.
     */
    public XCoreWebSettings(XCoreWebView webView) {
        this.webView = webView;
    }

    /**
     * Discards the flag; getBlockNetworkLoads keeps returning false.
     */
    @Override
    public void setBlockNetworkLoads(boolean flag) {

    }

    @Override
    public boolean getBlockNetworkLoads() {
        return false;
    }

    /**
     * Discards the flag, so getJavaScriptEnabled reports false even after enabling.
     */
    @Override
    public void setJavaScriptEnabled(boolean flag) {

    }

    @Override
    public boolean getJavaScriptEnabled() {
        return false;
    }

    /**
     * Discards the state; getPluginState returns null, not a PluginState constant.
     */
    @Override
    public void setPluginState(WebSettings.PluginState state) {

    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {

    }

    @Override
    public boolean getLoadsImagesAutomatically() {
        return false;
    }

    @Override
    public void setSupportZoom(boolean support) {

    }

    @Override
    public boolean supportZoom() {
        return false;
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {

    }

    @Override
    public boolean getBuiltInZoomControls() {
        return false;
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {

    }

    @Override
    public boolean getMediaPlaybackRequiresUserGesture() {
        return false;
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {

    }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return false;
    }

    /**
     * Fixed at 0 no matter what setMixedContentMode received.
     */
    @Override
    public int getMixedContentMode() {
        return 0;
    }

    @Override
    public void setUseWideViewPort(boolean use) {

    }

    @Override
    public boolean getUseWideViewPort() {
        return false;
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {

    }

    @Override
    public boolean getDomStorageEnabled() {
        return false;
    }

    @Override
    public void setUserAgentString(String ua) {
        // The only setter with an effect: the string is handed to the view unchanged, with no null
        // or empty check.
        webView.setUserAgent(ua);
    }

    @Override
    public String getUserAgentString() {
        // Reads the agent back from the view, so it reflects any value set on the view directly,
        // not only through this object.
        return webView.getUserAgent();
    }

    @Override
    public void setLayoutAlgorithm(WebSettings.LayoutAlgorithm l) {

    }

    @Override
    public void setDefaultFontSize(int size) {

    }

    /**
     * All four font-size getters return 0, whatever their setters received.
     */
    @Override
    public int getDefaultFontSize() {
        return 0;
    }

    @Override
    public void setDefaultFixedFontSize(int size) {

    }

    @Override
    public int getDefaultFixedFontSize() {
        return 0;
    }

    @Override
    public void setMinimumFontSize(int size) {

    }

    @Override
    public int getMinimumFontSize() {
        return 0;
    }

    @Override
    public void setMinimumLogicalFontSize(int size) {

    }

    @Override
    public int getMinimumLogicalFontSize() {
        return 0;
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {

    }

    @Override
    public String getDefaultTextEncodingName() {
        // Null, not an empty string, for the encoding and for every font-family getter below.
        return null;
    }

    @Override
    public void setSerifFontFamily(String family) {

    }

    @Override
    public String getSerifFontFamily() {
        return null;
    }

    @Override
    public void setSansSerifFontFamily(String family) {

    }

    @Override
    public String getSansSerifFontFamily() {
        return null;
    }

    @Override
    public void setFixedFontFamily(String family) {

    }

    @Override
    public String getFixedFontFamily() {
        return null;
    }

    @Override
    public void setCursiveFontFamily(String family) {

    }

    @Override
    public String getCursiveFontFamily() {
        return null;
    }

    @Override
    public String getFantasyFontFamily() {
        return null;
    }

    @Override
    public void setFantasyFontFamily(String family) {

    }

    @Override
    public void setDatabaseEnabled(boolean flag) {

    }

    @Override
    public boolean getDatabaseEnabled() {
        return false;
    }

    @Override
    public void setDatabasePath(String databasePath) {

    }

    @Override
    public String getDatabasePath() {
        return null;
    }

    @Override
    public void setEnableSmoothTransition(boolean enable) {

    }

    @Override
    public boolean enableSmoothTransition() {
        return false;
    }

    /**
     * Discards the mode; getCacheMode always answers 0.
     */
    @Override
    public void setCacheMode(int mode) {

    }

    @Override
    public int getCacheMode() {
        return 0;
    }

    /**
     * The three app-cache setters keep nothing and have no matching getter here.
     */
    @Override
    public void setAppCacheEnabled(boolean flag) {

    }

    @Override
    public void setAppCachePath(String appCachePath) {

    }

    @Override
    public void setAppCacheMaxSize(long appCacheMaxSize) {

    }

    @Override
    public void setBlockNetworkImage(boolean flag) {

    }

    @Override
    public boolean getBlockNetworkImage() {
        return false;
    }

    /**
     * File-URL access setters discard their flags, and their getters all return false.
     */
    @Override
    public void setAllowFileAccessFromFileURLs(boolean flag) {

    }

    @Override
    public boolean getAllowFileAccessFromFileURLs() {
        return false;
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {

    }

    @Override
    public boolean getAllowUniversalAccessFromFileURLs() {
        return false;
    }

    @Override
    public void setGeolocationDatabasePath(String databasePath) {

    }

    @Override
    public void setAllowContentAccess(boolean allow) {

    }

    @Override
    public boolean getAllowContentAccess() {
        return false;
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {

    }

    @Override
    public boolean supportMultipleWindows() {
        return false;
    }

    /**
     * Discards the flag; this class has no geolocation getter.
     */
    @Override
    public void setGeolocationEnabled(boolean flag) {

    }

    @Override
    public boolean getAllowFileAccess() {
        return false;
    }

    @Override
    public void setAllowFileAccess(boolean allow) {

    }

    @Override
    public WebSettings.PluginState getPluginState() {
        return null;
    }

    /**
     * Null rather than a LayoutAlgorithm constant, as with getDefaultZoom.
     */
    @Override
    public WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return null;
    }

    @Override
    public boolean getSaveFormData() {
        return false;
    }

    @Override
    public void setSaveFormData(boolean save) {

    }

    @Override
    public boolean getSavePassword() {
        return false;
    }

    @Override
    public void setSavePassword(boolean save) {

    }

    @Override
    public void setStandardFontFamily(String font) {

    }

    @Override
    public String getStandardFontFamily() {
        return null;
    }

    @Override
    public void setTextZoom(int textZoom) {

    }

    /**
     * Returns 0 whatever setTextZoom received.
     */
    @Override
    public int getTextZoom() {
        return 0;
    }

    @Override
    public void setDefaultZoom(WebSettings.ZoomDensity zoom) {

    }

    @Override
    public WebSettings.ZoomDensity getDefaultZoom() {
        return null;
    }

    @Override
    public void setLightTouchEnabled(boolean enabled) {

    }

    @Override
    public boolean getLightTouchEnabled() {
        return false;
    }

    @Override
    public void setDisplayZoomControls(boolean enabled) {

    }

    @Override
    public boolean getDisplayZoomControls() {
        return false;
    }

    @Override
    public void setLoadWithOverviewMode(boolean mode) {

    }

    @Override
    public boolean getLoadWithOverviewMode() {
        return false;
    }

    /**
     * Discards the mode, which is why getMixedContentMode stays 0.
     */
    @Override
    public void setMixedContentMode(int mode) {

    }
}
