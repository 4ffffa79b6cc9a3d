/*
 * Declares the settings every kernel exposes, mostly as matched setter and getter pairs, so code
 * configures a page once whatever kernel renders it. Enum-valued settings use WebSettings'
 * ZoomDensity, LayoutAlgorithm and PluginState, while cache and mixed-content modes travel as
 * plain ints. Five settings (the app-cache switch, path and size, the geolocation switch and the
 * geolocation database path) have no getter here, so their values cannot be read back through this
 * interface.
 */
package brivazo.Interface;

import android.webkit.WebSettings;

/**
 * The settings of one kernel (system, X5 or XCore), as MGWebSettings hands them on. X5's own enum
 * types are mapped onto the platform's WebSettings enums.
 */
public interface WebSettingsInterface {

    void setSupportZoom(boolean support);

    boolean supportZoom();

    void setMediaPlaybackRequiresUserGesture(boolean require);

    boolean getMediaPlaybackRequiresUserGesture();

    void setBuiltInZoomControls(boolean need);

    boolean getBuiltInZoomControls();

    void setDisplayZoomControls(boolean display);

    boolean getDisplayZoomControls();

    void setAllowFileAccess(boolean allow);

    boolean getAllowFileAccess();

    void setAllowContentAccess(boolean allow);

    boolean getAllowContentAccess();

    void setLoadWithOverviewMode(boolean overview);

    boolean getLoadWithOverviewMode();

    void setEnableSmoothTransition(boolean enable);

    boolean enableSmoothTransition();

    void setSaveFormData(boolean save);

    boolean getSaveFormData();

    void setSavePassword(boolean save);

    boolean getSavePassword();

    void setTextZoom(int textZoom);

    int getTextZoom();

    void setDefaultZoom(WebSettings.ZoomDensity zoom);

    WebSettings.ZoomDensity getDefaultZoom();

    void setLightTouchEnabled(boolean enabled);

    boolean getLightTouchEnabled();

    void setUseWideViewPort(boolean use);

    boolean getUseWideViewPort();

    void setSupportMultipleWindows(boolean support);

    boolean supportMultipleWindows();

    void setLayoutAlgorithm(WebSettings.LayoutAlgorithm l);

    WebSettings.LayoutAlgorithm getLayoutAlgorithm();

    /**
     * Six font-family pairs follow, each a family name string; which names resolve to a real font
     * is left to the kernel.
     */
    void setStandardFontFamily(String font);

    String getStandardFontFamily();

    void setFixedFontFamily(String font);

    String getFixedFontFamily();

    void setSansSerifFontFamily(String font);

    String getSansSerifFontFamily();

    void setSerifFontFamily(String font);

    String getSerifFontFamily();

    void setCursiveFontFamily(String font);

    String getCursiveFontFamily();

    void setFantasyFontFamily(String font);

    String getFantasyFontFamily();

    /**
     * Font sizes are plain ints with no bounds declared here; any range checking is the kernel's.
     */
    void setMinimumFontSize(int size);

    int getMinimumFontSize();

    void setMinimumLogicalFontSize(int size);

    int getMinimumLogicalFontSize();

    void setDefaultFontSize(int size);

    int getDefaultFontSize();

    void setDefaultFixedFontSize(int size);

    int getDefaultFixedFontSize();

    /**
     * Three separate image and load switches, each with its own getter; setting one does not
     * change the others' stored values.
     */
    void setLoadsImagesAutomatically(boolean flag);

    boolean getLoadsImagesAutomatically();

    void setBlockNetworkImage(boolean flag);

    boolean getBlockNetworkImage();

    void setBlockNetworkLoads(boolean flag);

    boolean getBlockNetworkLoads();

    /**
     * The JavaScript switch's getter sits further down at getJavaScriptEnabled, as do the getters
     * for the two file-URL access switches and the plugin state.
     */
    void setJavaScriptEnabled(boolean flag);

    void setAllowUniversalAccessFromFileURLs(boolean flag);

    void setAllowFileAccessFromFileURLs(boolean flag);

    void setPluginState(WebSettings.PluginState state);

    /**
     * Pairs with getDatabasePath below; setGeolocationDatabasePath, the next method, has no
     * getter.
     */
    void setDatabasePath(String databasePath);

    void setGeolocationDatabasePath(String databasePath);

    void setAppCacheEnabled(boolean flag);

    void setAppCachePath(String appCachePath);

    /**
     * The app-cache size is a long, unlike the int font sizes and modes.
     */
    void setAppCacheMaxSize(long appCacheMaxSize);

    void setDatabaseEnabled(boolean flag);

    void setDomStorageEnabled(boolean flag);

    boolean getDomStorageEnabled();

    String getDatabasePath();

    boolean getDatabaseEnabled();

    void setGeolocationEnabled(boolean flag);

    boolean getJavaScriptEnabled();

    boolean getAllowUniversalAccessFromFileURLs();

    boolean getAllowFileAccessFromFileURLs();

    WebSettings.PluginState getPluginState();

    void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    boolean getJavaScriptCanOpenWindowsAutomatically();

    void setDefaultTextEncodingName(String encoding);

    String getDefaultTextEncodingName();

    void setUserAgentString(String ua);

    String getUserAgentString();

    /**
     * Modes are raw ints, not enums, so this interface does not check that a value is one of the
     * kernel's modes.
     */
    void setCacheMode(int mode);

    int getCacheMode();

    void setMixedContentMode(int mode);

    int getMixedContentMode();
}
