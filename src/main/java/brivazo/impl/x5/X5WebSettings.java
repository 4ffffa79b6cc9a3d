/*
 * Adapts the SDK's WebSettings object to WebSettingsInterface, so callers written against
 * android.webkit types can configure this engine. Each setter forwards its argument to mSettings
 * when it is non-null and otherwise does nothing. Each getter forwards the call or returns a fixed
 * fallback: false for flags, 0 for numbers, null for strings and enums. Enum settings (zoom
 * density, layout algorithm, plugin state) cross between the android.webkit and SDK enum types by
 * constant name through valueOf(name()), in both directions. No state is kept here besides the
 * wrapped settings reference.
 */
package brivazo.impl.x5;

import android.annotation.TargetApi;
import android.os.Build;

import com.tencent.smtt.sdk.WebSettings;

import brivazo.Interface.WebSettingsInterface;

public class X5WebSettings implements WebSettingsInterface {
	/**
	 * Wrapped SDK settings; it is assigned only in the constructor, and every method checks it for
	 * null before use.
	 */
	private  WebSettings mSettings;
	/**
	 * A null argument is accepted rather than rejected; the object is then inert, with setters
	 * ignored and getters returning fallbacks.
	 */
	public X5WebSettings(WebSettings settings){
		mSettings = settings;
	}
	@Override
	public void setSupportZoom(boolean support) {
		// When no settings object was supplied the value is silently dropped, so a caller cannot
		// tell from this call whether it took effect.
		if(mSettings != null){
			mSettings.setSupportZoom(support);
		}
	}

	@Override
	public boolean supportZoom() {
		if(mSettings != null){
			return mSettings.supportZoom();
		}
		// The false fallback looks the same as a real false reading, so a caller cannot use it to
		// detect missing settings.
		return false;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void setMediaPlaybackRequiresUserGesture(boolean require) {
		if(mSettings != null){
			mSettings.setMediaPlaybackRequiresUserGesture(require);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean getMediaPlaybackRequiresUserGesture() {
		if(mSettings != null){
			return mSettings.getMediaPlaybackRequiresUserGesture();
		}
		return false;
	}

	@Override
	public void setBuiltInZoomControls(boolean need) {
		if(mSettings != null){
			mSettings.setBuiltInZoomControls(need);
		}
	}

	@Override
	public boolean getBuiltInZoomControls() {
		if(mSettings != null){
			return mSettings.getBuiltInZoomControls();
		}
		// Fallback used when mSettings is null, the same convention as the other boolean getters.
		return false;
	}

	@Override
	public void setDisplayZoomControls(boolean display) {
		if(mSettings!=null){
			mSettings.setDisplayZoomControls(display);
		}
	}

	@Override
	public boolean getDisplayZoomControls() {
		if(mSettings != null){
			return mSettings.getDisplayZoomControls();
		}
		return false;
	}

	@Override
	public void setAllowFileAccess(boolean allow) {
		if(mSettings != null){
			mSettings.setAllowFileAccess(allow);
		}
	}

	@Override
	public boolean getAllowFileAccess() {
		if(mSettings != null){
			return mSettings.getAllowFileAccess();
		}
		return false;
	}

	@Override
	public void setAllowContentAccess(boolean allow) {
		if(mSettings != null){
			mSettings.setAllowContentAccess(allow);
		}
	}

	@Override
	public boolean getAllowContentAccess() {
		if(mSettings != null){
			return mSettings.getAllowContentAccess();
		}
		return false;
	}

	@Override
	public void setLoadWithOverviewMode(boolean overview) {
		if(mSettings != null){
			mSettings.setLoadWithOverviewMode(overview);
		}
	}

	@Override
	public boolean getLoadWithOverviewMode() {
		if(mSettings != null){
			return mSettings.getLoadWithOverviewMode();
		}
		// With no settings object, overview mode reads as off.
		return false;
	}

	@Override
	public void setEnableSmoothTransition(boolean enable) {
		if(mSettings != null){
			mSettings.setEnableSmoothTransition(enable);
		}
	}

	@Override
	public boolean enableSmoothTransition() {
		if(mSettings != null){
			return mSettings.enableSmoothTransition();
		}
		return false;
	}

	@Override
	public void setSaveFormData(boolean save) {
		if(mSettings != null){
			mSettings.setSaveFormData(save);
		}
	}

	@Override
	public boolean getSaveFormData() {
		if(mSettings != null){
			return mSettings.getSaveFormData();
		}
		return false;
	}

	@Override
	public void setSavePassword(boolean save) {
		if(mSettings != null){
			mSettings.setSavePassword(save);
		}
	}

	@Override
	public boolean getSavePassword() {
		if(mSettings != null){
			 return mSettings.getSavePassword();
		}
		return false;
	}

	@Override
	public void setTextZoom(int textZoom) {
		if(mSettings != null){
			mSettings.setTextZoom(textZoom);
		}
	}

	@Override
	public int getTextZoom() {
		if(mSettings != null){
			return mSettings.getTextZoom();
		}
		// Same 0 fallback as the font size, cache mode and mixed content getters below.
		return 0;
	}

	@Override
	public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity zoom) {
		if(mSettings != null){
			// Converts by constant name: a platform MEDIUM becomes the SDK constant named MEDIUM.
			// zoom must be non-null, since name() on null throws NullPointerException, and valueOf
			// throws IllegalArgumentException if the SDK enum has no constant of that name.
			mSettings.setDefaultZoom(com.tencent.smtt.sdk.WebSettings.ZoomDensity.valueOf(zoom.name()));
		}
	}

	@Override
	public android.webkit.WebSettings.ZoomDensity getDefaultZoom() {
		if(mSettings != null){
			// Reverse name mapping; it needs the SDK getter to return a non-null value whose name
			// also exists in the platform enum.
			return android.webkit.WebSettings.ZoomDensity.valueOf(mSettings.getDefaultZoom().name());
		}
		// Enum getters fall back to null, so callers must null-check before using the result.
		return null;
	}

	@Override
	public void setLightTouchEnabled(boolean enabled) {
		if(mSettings != null){
			mSettings.setLightTouchEnabled(enabled);
		}
	}

	@Override
	public boolean getLightTouchEnabled() {
		if(mSettings != null){
			return mSettings.getLightTouchEnabled();
		}
		return false;
	}

	@Override
	public void setUseWideViewPort(boolean use) {
		if(mSettings != null){
			mSettings.setUseWideViewPort(use);
		}
	}

	@Override
	public boolean getUseWideViewPort() {
		if(mSettings != null){
			return mSettings.getUseWideViewPort();
		}
		return false;
	}

	@Override
	public void setSupportMultipleWindows(boolean support) {
		if(mSettings != null){
			mSettings.setSupportMultipleWindows(support);
		}
	}

	@Override
	public boolean supportMultipleWindows() {
		if(mSettings != null){
			return mSettings.supportMultipleWindows();
		}
		return false;
	}

	@Override
	public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm l) {
		if(mSettings != null){
			// Same by-name bridge as setDefaultZoom: NARROW_COLUMNS, for example, is looked up as
			// the SDK constant named NARROW_COLUMNS, and l must not be null.
			mSettings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.valueOf(l.name()));
		}
	}

	@Override
	public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
		if(mSettings != null){
			// Converts the SDK layout value back to the platform enum by name, with the same
			// non-null and matching-name requirements.
			return android.webkit.WebSettings.LayoutAlgorithm.valueOf(mSettings.getLayoutAlgorithm().name());
		}
		return null;
	}

	@Override
	public void setStandardFontFamily(String font) {
		if(mSettings != null){
			mSettings.setStandardFontFamily(font);
		}
	}

	@Override
	public String getStandardFontFamily() {
		if(mSettings != null){
			return mSettings.getStandardFontFamily();
		}
		// String getters return null with no settings object, not an empty string.
		return null;
	}

	@Override
	public void setFixedFontFamily(String font) {
		if(mSettings != null){
			mSettings.setFixedFontFamily(font);
		}
	}

	@Override
	public String getFixedFontFamily() {
		if(mSettings != null){
			return mSettings.getFixedFontFamily();
		}
		return null;
	}

	@Override
	public void setSansSerifFontFamily(String font) {
		if(mSettings != null){
			mSettings.setSansSerifFontFamily(font);
		}
	}

	@Override
	public String getSansSerifFontFamily() {
		if(mSettings != null){
			return mSettings.getSansSerifFontFamily();
		}
		return null;
	}

	@Override
	public void setSerifFontFamily(String font) {
		if(mSettings != null){
			mSettings.setSerifFontFamily(font);
		}
	}

	@Override
	public String getSerifFontFamily() {
		if(mSettings != null){
			return mSettings.getSerifFontFamily();
		}
		return null;
	}

	@Override
	public void setCursiveFontFamily(String font) {
		if(mSettings != null){
			mSettings.setCursiveFontFamily(font);
		}
	}

	@Override
	public String getCursiveFontFamily() {
		if(mSettings != null){
			return mSettings.getCursiveFontFamily();
		}
		return null;
	}

	@Override
	public void setFantasyFontFamily(String font) {
		if(mSettings != null){
			mSettings.setFantasyFontFamily(font);
		}
	}

	@Override
	public String getFantasyFontFamily() {
		if(mSettings != null){
			return mSettings.getFantasyFontFamily();
		}
		return null;
	}

	@Override
	public void setMinimumFontSize(int size) {
		if(mSettings != null){
			mSettings.setMinimumFontSize(size);
		}
	}

	@Override
	public int getMinimumFontSize() {
		if(mSettings != null){
			return mSettings.getMinimumFontSize();
		}
		// Font size getters report 0 when there is no settings object.
		return 0;
	}

	@Override
	public void setMinimumLogicalFontSize(int size) {
		if(mSettings != null){
			mSettings.setMinimumLogicalFontSize(size);
		}
	}

	@Override
	public int getMinimumLogicalFontSize() {
		if(mSettings != null){
			return mSettings.getMinimumLogicalFontSize();
		}
		return 0;
	}

	@Override
	public void setDefaultFontSize(int size) {
		if(mSettings != null){
			mSettings.setDefaultFontSize(size);
		}
	}

	@Override
	public int getDefaultFontSize() {
		if(mSettings != null){
			return mSettings.getDefaultFontSize();
		}
		return 0;
	}

	@Override
	public void setDefaultFixedFontSize(int size) {
		if(mSettings != null){
			mSettings.setDefaultFixedFontSize(size);
		}
	}

	@Override
	public int getDefaultFixedFontSize() {
		if(mSettings != null){
			return mSettings.getDefaultFixedFontSize();
		}
		return 0;
	}

	@Override
	public void setLoadsImagesAutomatically(boolean flag) {
		if(mSettings != null){
			mSettings.setLoadsImagesAutomatically(flag);
		}
	}

	@Override
	public boolean getLoadsImagesAutomatically() {
		if(mSettings != null){
			return mSettings.getLoadsImagesAutomatically();
		}
		return false;
	}

	@Override
	public void setBlockNetworkImage(boolean flag) {
		if(mSettings != null){
			mSettings.setBlockNetworkImage(flag);
		}
	}

	@Override
	public boolean getBlockNetworkImage() {
		if(mSettings != null){
			return mSettings.getBlockNetworkImage();
		}
		return false;
	}

	@Override
	public void setBlockNetworkLoads(boolean flag) {
		if(mSettings != null){
			mSettings.setBlockNetworkLoads(flag);
		}
	}

	/**
	 * With no settings object, network loads read as not blocked.
	 */
	@Override
	public boolean getBlockNetworkLoads() {
		if(mSettings != null){
			return mSettings.getBlockNetworkLoads();
		}
		return false;
	}

	@Override
	public void setJavaScriptEnabled(boolean flag) {
		if(mSettings != null){
			mSettings.setJavaScriptEnabled(flag);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setAllowUniversalAccessFromFileURLs(boolean flag) {
		if(mSettings != null){
			mSettings.setAllowUniversalAccessFromFileURLs(flag);
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setAllowFileAccessFromFileURLs(boolean flag) {
		if(mSettings!= null){
			mSettings.setAllowFileAccessFromFileURLs(flag);
		}
	}

	@Override
	public void setPluginState(android.webkit.WebSettings.PluginState state) {
		if(mSettings != null){
			// Plugin state crosses to the SDK enum by constant name; state must be non-null and
			// its name must exist in the SDK enum.
			mSettings.setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.valueOf(state.name()));
		}
	}

	@Override
	public void setDatabasePath(String databasePath) {
		if(mSettings != null){
			mSettings.setDatabasePath(databasePath);
		}
	}

	@Override
	public void setGeolocationDatabasePath(String databasePath) {
		if(mSettings != null){
			mSettings.setGeolocationDatabasePath(databasePath);
		}
	}

	@Override
	public void setAppCacheEnabled(boolean flag) {
		if(mSettings != null){
			mSettings.setAppCacheEnabled(flag);
		}
	}

	@Override
	public void setAppCachePath(String appCachePath) {
		if(mSettings != null){
			mSettings.setAppCachePath(appCachePath);
		}
	}

	@Override
	public void setAppCacheMaxSize(long appCacheMaxSize) {
		if(mSettings != null){
			// The size is passed through unchanged as a long, with no range check at this level.
			mSettings.setAppCacheMaxSize(appCacheMaxSize);
		}
	}

	@Override
	public void setDatabaseEnabled(boolean flag) {
		if(mSettings != null){
			mSettings.setDatabaseEnabled(flag);
		}
	}

	@Override
	public void setDomStorageEnabled(boolean flag) {
		if(mSettings != null){
			mSettings.setDomStorageEnabled(flag);
		}
	}

	@Override
	public boolean getDomStorageEnabled() {
		if(mSettings != null){
			return mSettings.getDomStorageEnabled();
		}
		return false;
	}

	@Override
	public String getDatabasePath() {
		if(mSettings != null){
			return mSettings.getDatabasePath();
		}
		return null;
	}

	@Override
	public boolean getDatabaseEnabled() {
		if(mSettings != null){
			return mSettings.getDatabaseEnabled();
		}
		return false;
	}

	@Override
	public void setGeolocationEnabled(boolean flag) {
		if(mSettings != null){
			mSettings.setGeolocationEnabled(flag);
		}
	}

	@Override
	public boolean getJavaScriptEnabled() {
		if(mSettings != null){
			return mSettings.getJavaScriptEnabled();
		}
		return false;
	}

	@Override
	public boolean getAllowUniversalAccessFromFileURLs() {
		return false;
	}
	
	@Override
	public boolean getAllowFileAccessFromFileURLs() {
		return false;
	}
	
	@Override
	public android.webkit.WebSettings.PluginState getPluginState() {
		if(mSettings != null){
			// Reverse name mapping for plugin state; it returns null only when mSettings is null.
			return android.webkit.WebSettings.PluginState.valueOf(mSettings.getPluginState().name());
		}
		return null;
	}

	@Override
	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
		if(mSettings != null){
			mSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
		}
	}

	@Override
	public boolean getJavaScriptCanOpenWindowsAutomatically() {
		if(mSettings != null){
			return mSettings.getJavaScriptCanOpenWindowsAutomatically();
		}
		return false;
	}

	@Override
	public void setDefaultTextEncodingName(String encoding) {
		if(mSettings != null){
			mSettings.setDefaultTextEncodingName(encoding);
		}
	}

	@Override
	public String getDefaultTextEncodingName() {
		if(mSettings != null){
			return mSettings.getDefaultTextEncodingName();
		}
		return null;
	}

	@Override
	public void setUserAgentString(String ua) {
		if(mSettings != null){
			mSettings.setUserAgentString(ua);
		}
	}

	@Override
	public String getUserAgentString() {
		if(mSettings != null){
			return mSettings.getUserAgentString();
		}
		return null;
	}

	@Override
	public void setCacheMode(int mode) {
		if(mSettings != null){
			mSettings.setCacheMode(mode);
		}
	}

	@Override
	public int getCacheMode() {
		if(mSettings != null){
			return mSettings.getCacheMode();
		}
		// The cache mode is an int code passed through unchanged in both directions; 0 is only
		// this wrapper's fallback.
		return 0;
	}

	/**
	 * The mixed content mode is an int code forwarded as given; the annotation suppresses lint
	 * only.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void setMixedContentMode(int mode) {
		if(mSettings != null){
			mSettings.setMixedContentMode(mode);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public int getMixedContentMode() {
		if(mSettings != null){
			return mSettings.getMixedContentMode();
		}
		// The fallback 0 is returned without consulting any settings object.
		return 0;
	}

}
