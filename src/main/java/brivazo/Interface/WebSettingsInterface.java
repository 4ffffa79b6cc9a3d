package brivazo.Interface;

import android.webkit.WebSettings;

/**
 * The settings of a web view kernel (system WebView, X5 or XCore), as MGWebSettings uses them.
 */
public interface WebSettingsInterface {
    void setBlockNetworkLoads(boolean flag);

    boolean getBlockNetworkLoads();

    void setJavaScriptEnabled(boolean flag);

    boolean getJavaScriptEnabled();

    void setPluginState(WebSettings.PluginState state);

    void setLoadsImagesAutomatically(boolean flag);

    boolean getLoadsImagesAutomatically();

    void setSupportZoom(boolean support);

    boolean supportZoom();

    void setBuiltInZoomControls(boolean enabled);

    boolean getBuiltInZoomControls();

    void setMediaPlaybackRequiresUserGesture(boolean require);

    boolean getMediaPlaybackRequiresUserGesture();

    void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    boolean getJavaScriptCanOpenWindowsAutomatically();

    int getMixedContentMode();

    void setUseWideViewPort(boolean use);

    boolean getUseWideViewPort();

    void setDomStorageEnabled(boolean flag);

    boolean getDomStorageEnabled();

    void setUserAgentString(String ua);

    String getUserAgentString();

    void setLayoutAlgorithm(WebSettings.LayoutAlgorithm l);

    void setDefaultFontSize(int size);

    int getDefaultFontSize();

    void setDefaultFixedFontSize(int size);

    int getDefaultFixedFontSize();

    void setMinimumFontSize(int size);

    int getMinimumFontSize();

    void setMinimumLogicalFontSize(int size);

    int getMinimumLogicalFontSize();

    void setDefaultTextEncodingName(String encoding);

    String getDefaultTextEncodingName();

    void setSerifFontFamily(String family);

    String getSerifFontFamily();

    void setSansSerifFontFamily(String family);

    String getSansSerifFontFamily();

    void setFixedFontFamily(String family);

    String getFixedFontFamily();

    void setCursiveFontFamily(String family);

    String getCursiveFontFamily();

    String getFantasyFontFamily();

    void setFantasyFontFamily(String family);

    void setDatabaseEnabled(boolean flag);

    boolean getDatabaseEnabled();

    void setDatabasePath(String databasePath);

    String getDatabasePath();

    void setEnableSmoothTransition(boolean enable);

    boolean enableSmoothTransition();

    void setCacheMode(int mode);

    int getCacheMode();

    void setAppCacheEnabled(boolean flag);

    void setAppCachePath(String appCachePath);

    void setAppCacheMaxSize(long appCacheMaxSize);

    void setBlockNetworkImage(boolean flag);

    boolean getBlockNetworkImage();

    void setAllowFileAccessFromFileURLs(boolean flag);

    boolean getAllowFileAccessFromFileURLs();

    void setAllowUniversalAccessFromFileURLs(boolean flag);

    boolean getAllowUniversalAccessFromFileURLs();

    void setGeolocationDatabasePath(String databasePath);

    void setAllowContentAccess(boolean allow);

    boolean getAllowContentAccess();

    void setSupportMultipleWindows(boolean support);

    boolean supportMultipleWindows();

    void setGeolocationEnabled(boolean flag);

    boolean getAllowFileAccess();

    void setAllowFileAccess(boolean allow);

    WebSettings.PluginState getPluginState();

    WebSettings.LayoutAlgorithm getLayoutAlgorithm();

    boolean getSaveFormData();

    void setSaveFormData(boolean save);

    boolean getSavePassword();

    void setSavePassword(boolean save);

    void setStandardFontFamily(String font);

    String getStandardFontFamily();

    void setTextZoom(int textZoom);

    int getTextZoom();

    void setDefaultZoom(WebSettings.ZoomDensity zoom);

    WebSettings.ZoomDensity getDefaultZoom();

    void setLightTouchEnabled(boolean enabled);

    boolean getLightTouchEnabled();

    void setDisplayZoomControls(boolean enabled);

    boolean getDisplayZoomControls();

    void setLoadWithOverviewMode(boolean mode);

    boolean getLoadWithOverviewMode();

    void setMixedContentMode(int mode);
}
