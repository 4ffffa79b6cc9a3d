/*
 * Fronts a WebSettingsInterface bound through setWebSettingsInterface: the first group of methods
 * forward to it when present, so until one is bound the setters do nothing and the getters return
 * false, 0 or null. The methods from getDefaultFontSize on ignore their arguments and return fixed
 * defaults without touching the bound settings, so a value set there cannot be read back. Because
 * the fallbacks look like real values, a getter result alone does not show whether settings were
 * bound.
 */
package brivazo.impl;

import android.webkit.WebSettings;

import brivazo.Interface.WebSettingsInterface;

/**
 * MGWebSettings用于对内部WebSettings的使用进行管理。
 * 
 * */
public class MGWebSettings {
    /**
     * Settings of the current kernel; null until setWebSettingsInterface is called, and a later
     * call replaces them.
     */
    private WebSettingsInterface mWebSettions = null;

    public void setWebSettingsInterface(WebSettingsInterface webSettings) {
        // No null check: passing null unbinds, turning every forwarding method back into a no-op.
        mWebSettions = webSettings;
    }

    public void setUserAgentString(String userAgent) {
        if (mWebSettions != null) {
            mWebSettions.setUserAgentString(userAgent);
        }
    }

    public String getUserAgentString() {
        if (mWebSettions != null) {
            return mWebSettions.getUserAgentString();
        }
        // With no settings bound the user agent is null, so a caller appending to it must check
        // first.
        return null;
    }

    public void setCacheMode(int mode) {
        // The mode value goes to the bound settings unchecked; this class keeps no copy of it.
        if (mWebSettions != null) {
            mWebSettions.setCacheMode(mode);
        }
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        if (mWebSettions != null) {
            mWebSettions.setMediaPlaybackRequiresUserGesture(require);
        }
    }

    public boolean getMediaPlaybackRequiresUserGesture() {
        if (mWebSettions != null) {
            return mWebSettions.getMediaPlaybackRequiresUserGesture();
        }
        // false stands in for the unbound case and looks the same as a real false from the
        // settings.
        return false;
    }

    public void setAllowFileAccess(boolean allow) {
        if (mWebSettions != null) {
            mWebSettions.setAllowFileAccess(allow);
        }
    }

    public boolean getAllowFileAccess() {
        if (mWebSettions != null) {
            return mWebSettions.getAllowFileAccess();
        }
        return false;
    }

    public void setAllowContentAccess(boolean allow) {
        if (mWebSettions != null) {
            mWebSettions.setAllowContentAccess(allow);
        }
    }

    public boolean getAllowContentAccess() {
        if (mWebSettions != null) {
            return mWebSettions.getAllowContentAccess();
        }
        return false;
    }

    public void setUseWideViewPort(boolean use) {
        if (mWebSettions != null) {
            mWebSettions.setUseWideViewPort(use);
        }
    }

    public boolean getUseWideViewPort() {
        if (mWebSettions != null) {
            return mWebSettions.getUseWideViewPort();
        }
        return false;
    }

    public void setSupportMultipleWindows(boolean support) {
        if (mWebSettions != null) {
            mWebSettions.setSupportMultipleWindows(support);
        }
    }

    public boolean supportMultipleWindows() {
        if (mWebSettions != null) {
            return mWebSettions.supportMultipleWindows();
        }

        return false;
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        if (mWebSettions != null) {
            mWebSettions.setLoadsImagesAutomatically(flag);
        }
    }

    public boolean getLoadsImagesAutomatically() {
        if (mWebSettions != null) {
            return mWebSettions.getLoadsImagesAutomatically();
        }
        return false;
    }

    public void setBlockNetworkLoads(boolean flag) {
        if (mWebSettions != null) {
            mWebSettions.setBlockNetworkLoads(flag);
        }
    }

    public boolean getBlockNetworkLoads() {
        if (mWebSettions != null) {
            return mWebSettions.getBlockNetworkLoads();
        }
        return false;
    }

    public void setJavaScriptEnabled(boolean flag) {
        // Like every setter here, this is dropped silently when unbound; a call made before
        // setWebSettingsInterface is not replayed onto settings bound later.
        if (mWebSettions != null) {
            mWebSettions.setJavaScriptEnabled(flag);
        }
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        if (mWebSettions != null) {
            mWebSettions.setAllowUniversalAccessFromFileURLs(flag);
        }
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        if (mWebSettions != null) {
            mWebSettions.setAllowFileAccessFromFileURLs(flag);
        }
    }

    public void setAppCacheEnabled(boolean flag) {
        // setAppCacheEnabled and setAppCachePath forward, but this class has no getter to read
        // either back.
        if (mWebSettions != null) {
            mWebSettions.setAppCacheEnabled(flag);
        }
    }

    public void setAppCachePath(String appCachePath) {
        if (mWebSettions != null) {
            mWebSettions.setAppCachePath(appCachePath);
        }
    }

    public void setDatabaseEnabled(boolean flag) {
        if (mWebSettions != null) {
            mWebSettions.setDatabaseEnabled(flag);
        }
    }

    public void setDomStorageEnabled(boolean flag) {
        if (mWebSettions != null) {
            mWebSettions.setDomStorageEnabled(flag);
        }
    }

    public boolean getDomStorageEnabled() {
        if (mWebSettions != null) {
            return mWebSettions.getDomStorageEnabled();
        }
        return false;
    }

    public boolean getDatabaseEnabled() {
        if (mWebSettions != null) {
            return mWebSettions.getDatabaseEnabled();
        }

        return false;
    }

    public void setGeolocationEnabled(boolean flag) {
        if (mWebSettions != null) {
            mWebSettions.setGeolocationEnabled(flag);
        }
    }

    public boolean getJavaScriptEnabled() {
        // A false result may mean scripts are off or that no settings are bound.
        if (mWebSettions != null) {
            return mWebSettions.getJavaScriptEnabled();
        }
        return false;
    }

    public boolean getAllowUniversalAccessFromFileURLs() {
        if (mWebSettions != null) {
            return mWebSettions.getAllowUniversalAccessFromFileURLs();
        }
        return false;
    }

    public boolean getAllowFileAccessFromFileURLs() {
        if (mWebSettions != null) {
            return mWebSettions.getAllowFileAccessFromFileURLs();
        }

        return false;
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        if (mWebSettions != null) {
            mWebSettions.setJavaScriptCanOpenWindowsAutomatically(flag);
        }
    }

    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        if (mWebSettions != null) {
            return mWebSettions.getJavaScriptCanOpenWindowsAutomatically();
        }
        return false;
    }

    public int getCacheMode() {
        // When unbound this returns 0, which cannot be told apart from bound settings reporting
        // mode 0.
        if (mWebSettions != null) {
            return mWebSettions.getCacheMode();
        }
        return 0;
    }

    public void setTextZoom(int textZoom){
        // Forwarded, but getTextZoom below returns 0 and does not read the bound value.
        if(mWebSettions != null){
            mWebSettions.setTextZoom(textZoom);
        }
    }

    // 以下方法未转发到内部WebSettings
    public int getDefaultFontSize() {
        // Fixed 0 whatever setDefaultFontSize was given; that setter discards its argument too.
        return 0;
    }

    @SuppressWarnings("deprecation")
    public boolean getSavePassword() {
        return false;
    }

    public int getDefaultFixedFontSize() {
        return 0;
    }

    @SuppressWarnings("deprecation")
    public void setDatabasePath(String databasePath) {

    }

    public void setEnableSmoothTransition(boolean enable) {

    }

    public WebSettings.PluginState getPluginState() {
        // The enum-returning getters here give null, so a caller switching on the result must
        // check for null first.
        return null;
    }

    public void setCursiveFontFamily(String font) {
    }

    public void setBuiltInZoomControls(boolean enabled) {
    }

    @SuppressWarnings("deprecation")
    public void setSavePassword(boolean save) {

    }

    public boolean getLoadWithOverviewMode() {
        // setLoadWithOverviewMode below ignores its argument, so this stays false.
        return false;
    }

    public void setLoadWithOverviewMode(boolean overview) {
    }

    public void setSansSerifFontFamily(String font) {
    }

    /**
     * The mode is discarded; getMixedContentMode returns 0 regardless.
     */
    public void setMixedContentMode(int mode) {
    }

    public boolean getBlockNetworkImage() {
        return false;
    }

    public void setDefaultTextEncodingName(String encoding) {
    }

    public void setDisplayZoomControls(boolean enabled) {
    }

    public int getMinimumFontSize() {
        return 0;
    }

    public WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return null;
    }

    public String getSerifFontFamily() {
        return null;
    }

    public String getFixedFontFamily() {
        return null;
    }

    public void setFixedFontFamily(String font) {
    }

    public void setDefaultFontSize(int size) {
    }

    public boolean getBuiltInZoomControls() {
        return false;
    }

    public int getMinimumLogicalFontSize() {
        return 0;
    }

    public int getTextZoom() {
        // 0 even after setTextZoom, since only the setter is forwarded.
        return 0;
    }

    public boolean enableSmoothTransition() {
        return false;
    }

    public String getSansSerifFontFamily() {
        return null;
    }

    public void setMinimumFontSize(int size) {
    }

    public void setFantasyFontFamily(String font) {
    }

    public void setDefaultFixedFontSize(int size) {
    }

    public void setLightTouchEnabled(boolean enabled) {
    }

    public int getMixedContentMode() {
        return 0;
    }

    public void setMinimumLogicalFontSize(int size) {
    }

    public void setGeolocationDatabasePath(String databasePath) {
    }

    public void setDefaultZoom(WebSettings.ZoomDensity zoom) {
    }

    public String getStandardFontFamily() {
        return null;
    }

    /**
     * Ignored: the size is not passed to the bound settings, unlike setAppCacheEnabled and
     * setAppCachePath.
     */
    public void setAppCacheMaxSize(long appCacheMaxSize) {
    }

    public String getCursiveFontFamily() {
        return null;
    }

    public boolean getLightTouchEnabled() {
        return false;
    }

    public void setBlockNetworkImage(boolean block) {
    }

    public WebSettings.ZoomDensity getDefaultZoom() {
        // null like the other enum getters; setDefaultZoom above discards the value it is given.
        return null;
    }

    public String getDatabasePath() {
        return null;
    }

    public String getDefaultTextEncodingName() {
        return null;
    }

    public void setStandardFontFamily(String font) {
    }

    public boolean getDisplayZoomControls() {
        return false;
    }

    public boolean supportZoom() {
        // Always false, and setSupportZoom below does nothing, so zoom support can neither be read
        // nor changed through this class.
        return false;
    }

    public String getFantasyFontFamily() {
        return null;
    }

    public void setSupportZoom(boolean support) {

    }

    public void setPluginState(WebSettings.PluginState state) {
    }

    public boolean getSaveFormData() {
        // false whatever setSaveFormData received; that setter at the end discards its flag too.
        return false;
    }

    public void setLayoutAlgorithm(WebSettings.LayoutAlgorithm algorithm) {
    }

    public void setSerifFontFamily(String font) {
    }

    public void setSaveFormData(boolean save) {
    }

}
