/*
 * Adapts an Android WebSettings object to WebSettingsInterface by forwarding each setter and
 * getter to the wrapped instance's method of the same name and argument. Every method first checks
 * the wrapped reference for null. When it is null, setters do nothing, and getters return a fixed
 * fallback of false, 0 or null instead of reading a value. The only state kept is the wrapped
 * reference, so values written through one wrapper show up through any other wrapper around the
 * same WebSettings. Arguments pass through without checks or conversion.
 */
package brivazo.impl.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;

import brivazo.Interface.WebSettingsInterface;

/**
 * No setting values are copied or cached. Every read and write goes to the wrapped object at call
 * time, so changes made directly on that WebSettings elsewhere are visible through the getters
 * here.
 */
public class AndroidWebSettings implements WebSettingsInterface {

    /**
     * Assigned once in the constructor and not reassigned by this class. A wrapper built with null
     * therefore stays inert for its whole life.
     */
    private WebSettings mSettings = null;

    /**
     * Null is accepted without complaint. It yields a wrapper whose setters are no-ops and whose
     * getters return their fallbacks, rather than one that fails when it is built.
     */
    public AndroidWebSettings(WebSettings settings) {
        mSettings = settings;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setSupportZoom(boolean)
     */
    public void setSupportZoom(boolean support) {
        // With no wrapped settings the value is dropped, not held back for later, so a second
        // wrapper around real settings will not see it.
        if (mSettings != null) mSettings.setSupportZoom(support);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#supportZoom()
     */
    public boolean supportZoom() {
        if (mSettings != null) return mSettings.supportZoom();
        // The false fallback cannot be told apart from zoom being switched off. A caller that must
        // distinguish the two has to know whether the wrapper was built with null.
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setMediaPlaybackRequiresUserGesture(boolean)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        // The TargetApi annotation only informs lint. There is no SDK check in this method, so
        // whether the platform method exists on the running device is a precondition the caller
        // must meet.
        if (mSettings != null) mSettings.setMediaPlaybackRequiresUserGesture(require);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getMediaPlaybackRequiresUserGesture()
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean getMediaPlaybackRequiresUserGesture() {
        if (mSettings != null) return mSettings.getMediaPlaybackRequiresUserGesture();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setBuiltInZoomControls(boolean)
     */
    public void setBuiltInZoomControls(boolean enabled) {
        // Built-in zoom controls and their on-screen display are separate flags. Each setter and
        // getter pair forwards only its own flag and leaves the other unchanged.
        if (mSettings != null) mSettings.setBuiltInZoomControls(enabled);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getBuiltInZoomControls()
     */
    public boolean getBuiltInZoomControls() {
        if (mSettings != null) return mSettings.getBuiltInZoomControls();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setDisplayZoomControls(boolean)
     */
    public void setDisplayZoomControls(boolean visible) {
        if (mSettings != null) mSettings.setDisplayZoomControls(visible);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getDisplayZoomControls()
     */
    public boolean getDisplayZoomControls() {
        if (mSettings != null) return mSettings.getDisplayZoomControls();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setAllowFileAccess(boolean)
     */
    public void setAllowFileAccess(boolean allow) {
        // The boolean is passed through as given. The wrapper adds no policy of its own to file or
        // content access, so the platform value holds until one of these setters runs on non-null
        // settings.
        if (mSettings != null) mSettings.setAllowFileAccess(allow);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getAllowFileAccess()
     */
    public boolean getAllowFileAccess() {
        if (mSettings != null) return mSettings.getAllowFileAccess();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setAllowContentAccess(boolean)
     */
    public void setAllowContentAccess(boolean allow) {
        if (mSettings != null) mSettings.setAllowContentAccess(allow);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getAllowContentAccess()
     */
    public boolean getAllowContentAccess() {
        if (mSettings != null) return mSettings.getAllowContentAccess();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setLoadWithOverviewMode(boolean)
     */
    public void setLoadWithOverviewMode(boolean overview) {
        // Overview mode is forwarded independently of the wide viewport flag. The wrapper does not
        // set one when the other is set, so any pairing between them is up to the caller.
        if (mSettings != null) mSettings.setLoadWithOverviewMode(overview);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getLoadWithOverviewMode()
     */
    public boolean getLoadWithOverviewMode() {
        if (mSettings != null) return mSettings.getLoadWithOverviewMode();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setEnableSmoothTransition(boolean)
     */
    public void setEnableSmoothTransition(boolean enable) {
        if (mSettings != null) mSettings.setEnableSmoothTransition(enable);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#enableSmoothTransition()
     */
    public boolean enableSmoothTransition() {
        if (mSettings != null) return mSettings.enableSmoothTransition();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setSaveFormData(boolean)
     */
    public void setSaveFormData(boolean save) {
        // Form data and password saving are two independent flags, each with its own setter and
        // getter forwarding to the matching platform call.
        if (mSettings != null) mSettings.setSaveFormData(save);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getSaveFormData()
     */
    public boolean getSaveFormData() {
        if (mSettings != null) return mSettings.getSaveFormData();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setSavePassword(boolean)
     */
    public void setSavePassword(boolean save) {
        if (mSettings != null) mSettings.setSavePassword(save);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getSavePassword()
     */
    public boolean getSavePassword() {
        if (mSettings != null) return mSettings.getSavePassword();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setTextZoom(int)
     */
    public void setTextZoom(int textZoom) {
        // No range check is made. For example, setTextZoom(150) forwards 150, and getTextZoom then
        // returns whatever the platform reports. With null settings the set is dropped and the get
        // yields 0.
        if (mSettings != null) mSettings.setTextZoom(textZoom);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getTextZoom()
     */
    public int getTextZoom() {
        if (mSettings != null) return mSettings.getTextZoom();
        // 0 is the fallback for every int getter in this class. It is a literal, not read from the
        // platform, so it need not match any real default.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setDefaultZoom(android.webkit.WebSettings.ZoomDensity)
     */
    public void setDefaultZoom(ZoomDensity zoom) {
        // Enum arguments, null included, are forwarded without checks. How a null ZoomDensity is
        // handled is left to WebSettings.
        if (mSettings != null) mSettings.setDefaultZoom(zoom);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getDefaultZoom()
     */
    public ZoomDensity getDefaultZoom() {
        if (mSettings != null) return mSettings.getDefaultZoom();
        // Object-typed getters fall back to null. Callers of getDefaultZoom, getLayoutAlgorithm,
        // the font family getters, getDatabasePath, getPluginState, getDefaultTextEncodingName and
        // getUserAgentString must be ready for null when the wrapper holds no settings.
        return null;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setLightTouchEnabled(boolean)
     */
    public void setLightTouchEnabled(boolean enabled) {
        if (mSettings != null) mSettings.setLightTouchEnabled(enabled);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getLightTouchEnabled()
     */
    public boolean getLightTouchEnabled() {
        if (mSettings != null) return mSettings.getLightTouchEnabled();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setUseWideViewPort(boolean)
     */
    public void setUseWideViewPort(boolean use) {
        if (mSettings != null) mSettings.setUseWideViewPort(use);
    }

    public boolean getUseWideViewPort() {
        // Reads the flag written by setUseWideViewPort. Both go to the same wrapped object, so a
        // set followed by a get round-trips whenever settings exist.
        if (mSettings != null) return mSettings.getUseWideViewPort();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setSupportMultipleWindows(boolean)
     */
    public void setSupportMultipleWindows(boolean support) {
        if (mSettings != null) mSettings.setSupportMultipleWindows(support);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#supportMultipleWindows()
     */
    public boolean supportMultipleWindows() {
        if (mSettings != null) return mSettings.supportMultipleWindows();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm)
     */
    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        // The layout algorithm is stored only in the wrapped settings. Reading it back through
        // getLayoutAlgorithm returns the platform's current value, not a value remembered here.
        if (mSettings != null) mSettings.setLayoutAlgorithm(l);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getLayoutAlgorithm()
     */
    public LayoutAlgorithm getLayoutAlgorithm() {
        if (mSettings != null) return mSettings.getLayoutAlgorithm();
        return null;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setStandardFontFamily(java.lang.String)
     */
    public void setStandardFontFamily(String font) {
        // Font family names are strings passed through verbatim. An empty or unknown family name
        // is not rejected here, and each of the six families is a separate forward.
        if (mSettings != null) mSettings.setStandardFontFamily(font);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getStandardFontFamily()
     */
    public String getStandardFontFamily() {
        if (mSettings != null) return mSettings.getStandardFontFamily();
        return null;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setFixedFontFamily(java.lang.String)
     */
    public void setFixedFontFamily(String font) {
        if (mSettings != null) mSettings.setFixedFontFamily(font);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getFixedFontFamily()
     */
    public String getFixedFontFamily() {
        if (mSettings != null) return mSettings.getFixedFontFamily();
        return null;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setSansSerifFontFamily(java.lang.String)
     */
    public void setSansSerifFontFamily(String font) {
        if (mSettings != null) mSettings.setSansSerifFontFamily(font);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getSansSerifFontFamily()
     */
    public String getSansSerifFontFamily() {
        if (mSettings != null) return mSettings.getSansSerifFontFamily();
        return null;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setSerifFontFamily(java.lang.String)
     */
    public void setSerifFontFamily(String font) {
        if (mSettings != null) mSettings.setSerifFontFamily(font);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getSerifFontFamily()
     */
    public String getSerifFontFamily() {
        if (mSettings != null) return mSettings.getSerifFontFamily();
        return null;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setCursiveFontFamily(java.lang.String)
     */
    public void setCursiveFontFamily(String font) {
        if (mSettings != null) mSettings.setCursiveFontFamily(font);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getCursiveFontFamily()
     */
    public String getCursiveFontFamily() {
        if (mSettings != null) return mSettings.getCursiveFontFamily();
        return null;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setFantasyFontFamily(java.lang.String)
     */
    public void setFantasyFontFamily(String font) {
        if (mSettings != null) mSettings.setFantasyFontFamily(font);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getFantasyFontFamily()
     */
    public String getFantasyFontFamily() {
        if (mSettings != null) return mSettings.getFantasyFontFamily();
        return null;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setMinimumFontSize(int)
     */
    public void setMinimumFontSize(int size) {
        // Font size setters forward the int as is. For example, setMinimumFontSize(-1) reaches the
        // platform unchanged, because nothing in this class clamps or validates sizes.
        if (mSettings != null) mSettings.setMinimumFontSize(size);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getMinimumFontSize()
     */
    public int getMinimumFontSize() {
        if (mSettings != null) return mSettings.getMinimumFontSize();
        return 0;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setMinimumLogicalFontSize(int)
     */
    public void setMinimumLogicalFontSize(int size) {
        // The minimum logical size is separate from the minimum size above. Setting one does not
        // change the other through this wrapper.
        if (mSettings != null) mSettings.setMinimumLogicalFontSize(size);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getMinimumLogicalFontSize()
     */
    public int getMinimumLogicalFontSize() {
        if (mSettings != null) return mSettings.getMinimumLogicalFontSize();
        return 0;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setDefaultFontSize(int)
     */
    public void setDefaultFontSize(int size) {
        if (mSettings != null) mSettings.setDefaultFontSize(size);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getDefaultFontSize()
     */
    public int getDefaultFontSize() {
        if (mSettings != null) return mSettings.getDefaultFontSize();
        return 0;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setDefaultFixedFontSize(int)
     */
    public void setDefaultFixedFontSize(int size) {
        if (mSettings != null) mSettings.setDefaultFixedFontSize(size);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getDefaultFixedFontSize()
     */
    public int getDefaultFixedFontSize() {
        if (mSettings != null) return mSettings.getDefaultFixedFontSize();
        return 0;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setLoadsImagesAutomatically(boolean)
     */
    public void setLoadsImagesAutomatically(boolean load) {
        // Automatic image loading and the two network blocking flags are independent forwards.
        // Turning off setLoadsImagesAutomatically here does not change what getBlockNetworkImage
        // or getBlockNetworkLoads return.
        if (mSettings != null) mSettings.setLoadsImagesAutomatically(load);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getLoadsImagesAutomatically()
     */
    public boolean getLoadsImagesAutomatically() {
        if (mSettings != null) return mSettings.getLoadsImagesAutomatically();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setBlockNetworkImage(boolean)
     */
    public void setBlockNetworkImage(boolean flag) {
        if (mSettings != null) mSettings.setBlockNetworkImage(flag);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getBlockNetworkImage()
     */
    public boolean getBlockNetworkImage() {
        if (mSettings != null) return mSettings.getBlockNetworkImage();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setBlockNetworkLoads(boolean)
     */
    public void setBlockNetworkLoads(boolean flag) {
        if (mSettings != null) mSettings.setBlockNetworkLoads(flag);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getBlockNetworkLoads()
     */
    public boolean getBlockNetworkLoads() {
        if (mSettings != null) return mSettings.getBlockNetworkLoads();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setJavaScriptEnabled(boolean)
     */
    public void setJavaScriptEnabled(boolean flag) {
        // The getter for this flag, getJavaScriptEnabled, appears further down. The pair is split
        // across the class but reads and writes the same wrapped flag.
        if (mSettings != null) mSettings.setJavaScriptEnabled(flag);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setAllowUniversalAccessFromFileURLs(boolean)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        // Same as the other TargetApi methods: lint is informed, but there is no runtime SDK check
        // before the platform call.
        if (mSettings != null) mSettings.setAllowUniversalAccessFromFileURLs(flag);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setAllowFileAccessFromFileURLs(boolean)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setAllowFileAccessFromFileURLs(boolean flag) {
        if (mSettings != null) mSettings.setAllowFileAccessFromFileURLs(flag);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setPluginState(android.webkit.WebSettings.PluginState)
     */
    public void setPluginState(PluginState state) {
        // The PluginState enum is forwarded unchanged. getPluginState later reads it back, or
        // returns null with no settings.
        if (mSettings != null) mSettings.setPluginState(state);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setDatabasePath(java.lang.String)
     */
    @SuppressWarnings("deprecation")
    public void setDatabasePath(String databasePath) {
        // The annotation only hides the deprecation warning for this call. The forward itself
        // behaves like every other setter.
        if (mSettings != null) mSettings.setDatabasePath(databasePath);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setGeolocationDatabasePath(java.lang.String)
     */
    public void setGeolocationDatabasePath(String databasePath) {
        if (mSettings != null) mSettings.setGeolocationDatabasePath(databasePath);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setAppCacheEnabled(boolean)
     */
    public void setAppCacheEnabled(boolean flag) {
        // The app cache enable flag, path and size limit are three separate forwards. This class
        // imposes no order on them, so any sequence the platform requires between path and enable
        // is the caller's job.
        if (mSettings != null) mSettings.setAppCacheEnabled(flag);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setAppCachePath(java.lang.String)
     */
    public void setAppCachePath(String appCachePath) {
        if (mSettings != null) mSettings.setAppCachePath(appCachePath);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setAppCacheMaxSize(long)
     */
    public void setAppCacheMaxSize(long size) {
        // The long size is passed without conversion, so 0 or negative values reach the platform
        // unchanged.
        if (mSettings != null) mSettings.setAppCacheMaxSize(size);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setDatabaseEnabled(boolean)
     */
    public void setDatabaseEnabled(boolean flag) {
        if (mSettings != null) mSettings.setDatabaseEnabled(flag);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setDomStorageEnabled(boolean)
     */
    public void setDomStorageEnabled(boolean flag) {
        // DOM storage and database storage are separate flags with separate setters and getters.
        // Enabling one here does not enable the other.
        if (mSettings != null) mSettings.setDomStorageEnabled(flag);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getDomStorageEnabled()
     */
    public boolean getDomStorageEnabled() {
        if (mSettings != null) return mSettings.getDomStorageEnabled();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getDatabasePath()
     */
    public String getDatabasePath() {
        // The path returned is the one the platform reports, which may differ from the string
        // given to setDatabasePath. With null settings it is null, not an empty string.
        if (mSettings != null) return mSettings.getDatabasePath();
        return null;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getDatabaseEnabled()
     */
    public boolean getDatabaseEnabled() {
        if (mSettings != null) return mSettings.getDatabaseEnabled();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setGeolocationEnabled(boolean)
     */
    public void setGeolocationEnabled(boolean flag) {
        // Geolocation enable and its database path are forwarded by separate methods. Neither call
        // sets the other.
        if (mSettings != null) mSettings.setGeolocationEnabled(flag);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getJavaScriptEnabled()
     */
    public boolean getJavaScriptEnabled() {
        if (mSettings != null) return mSettings.getJavaScriptEnabled();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getAllowUniversalAccessFromFileURLs()
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean getAllowUniversalAccessFromFileURLs() {
        if (mSettings != null) return mSettings.getAllowUniversalAccessFromFileURLs();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getAllowFileAccessFromFileURLs()
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean getAllowFileAccessFromFileURLs() {
        if (mSettings != null) return mSettings.getAllowFileAccessFromFileURLs();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getPluginState()
     */
    public PluginState getPluginState() {
        if (mSettings != null) return mSettings.getPluginState();
        return null;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setJavaScriptCanOpenWindowsAutomatically(boolean)
     */
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        // Whether scripts may open windows on their own is forwarded independently of
        // setSupportMultipleWindows. The wrapper links neither flag to the other.
        if (mSettings != null) mSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getJavaScriptCanOpenWindowsAutomatically()
     */
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        if (mSettings != null) return mSettings.getJavaScriptCanOpenWindowsAutomatically();
        return false;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#setDefaultTextEncodingName(java.lang.String)
     */
    public void setDefaultTextEncodingName(String encoding) {
        // The encoding name is a string forwarded verbatim, for example "UTF-8". No lookup or
        // validation of the name happens here.
        if (mSettings != null) mSettings.setDefaultTextEncodingName(encoding);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebSettings#getDefaultTextEncodingName()
     */
    public String getDefaultTextEncodingName() {
        if (mSettings != null) return mSettings.getDefaultTextEncodingName();
        return null;
    }

    /**
     * The user agent string is passed as is, so null or empty values go to the platform unchanged.
     * getUserAgentString falls back to null when the wrapper has no settings.
     */
    public void setUserAgentString(String ua) {
        if (mSettings != null) mSettings.setUserAgentString(ua);
    }

    public String getUserAgentString() {
        if (mSettings != null) return mSettings.getUserAgentString();
        return null;
    }

    /**
     * Cache mode is an int passed through unchecked. Values that match no WebSettings cache
     * constant are not caught here.
     */
    public void setCacheMode(int mode) {
        if (mSettings != null) mSettings.setCacheMode(mode);
    }

    public int getCacheMode() {
        if (mSettings != null) return mSettings.getCacheMode();
        // The 0 fallback is a literal and is not compared against the WebSettings cache mode
        // constants.
        return 0;
    }

    /**
     * Lint-only TargetApi as elsewhere. The int mode is forwarded without checking the SDK level
     * or the value.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setMixedContentMode(int mode) {
        if (mSettings != null) mSettings.setMixedContentMode(mode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int getMixedContentMode() {
        if (mSettings != null) return mSettings.getMixedContentMode();
        // The literal 0 fallback matches the other int getters and is returned only when no
        // settings are wrapped.
        return 0;
    }


}
