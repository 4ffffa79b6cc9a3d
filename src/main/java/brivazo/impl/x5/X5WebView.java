/*
 * Hosts the SDK WebView behind WebViewInterface. Every constructor runs init, which installs this
 * package's own view and chrome clients and turns on third-party cookies. Caller-supplied client
 * interfaces are later passed into those installed clients rather than replacing them. URLs and
 * scripts loaded through loadUrl go through an optional debug client's URL mapping. The class also
 * overlays a custom view on its parent and adapts android.webkit callback and listener types to
 * the SDK's.
 */
package brivazo.impl.x5;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import brivazo.Interface.MGWebChromeClientInterface;
import brivazo.Interface.MGWebViewClientInterface;
import brivazo.Interface.MGWebViewDebugClientInterface;
import brivazo.Interface.WebSettingsInterface;
import brivazo.Interface.WebViewInterface;
import brivazo.impl.MGWebSettings;

public class X5WebView extends WebView  implements WebViewInterface{
	private static final String TAG = "X5WebView";
	private X5WebChromeClient chromeClient;
	private X5WebViewClient viewClient;
	protected MGWebViewDebugClientInterface webViewDebugClient;
	/**
	 * -1 in both dimensions is MATCH_PARENT, so a custom view fills its parent and is centered.
	 */
	static final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER);
	/**
	 * Non-null only while a custom view is shown; showCustomView and hideCustomView use it as the
	 * "showing" flag.
	 */
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	public X5WebView(Context context) {
		super(context);
		init();
	}

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public X5WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
		init();
	}
	
	/**
	 * Runs after the superclass constructor in each constructor, so the two clients exist before
	 * any public setter can be called.
	 */
	private void init(){
		if(viewClient == null) {
			setWebViewClient(new X5WebViewClient(this));
		}
		
		// Lets this view accept third-party cookies through the SDK's shared CookieManager.
		CookieManager.getInstance().setAcceptThirdPartyCookies(this,true);
		
		if(chromeClient == null) {
			setWebChromeClient(new X5WebChromeClient(this));
		}
		Log.d(TAG,"X5WebView Luached!!");
	}

	/**
	 * The private overload keeps the reference so the public interface setters below can reach the
	 * installed client.
	 */
	private void setWebViewClient(X5WebViewClient wvc) {
		this.viewClient = wvc;
		super.setWebViewClient(wvc);
	}

	private void setWebChromeClient(X5WebChromeClient wvcc) {
		this.chromeClient = wvcc;
		super.setWebChromeClient(wvcc);
	}

	@Override
	public void setWebViewClient(MGWebViewClientInterface webViewClientInterface) {
		// Relies on init having set viewClient; the caller's interface is handed to the installed
		// client, which stays registered.
		viewClient.setWebViewClientInterface(webViewClientInterface);
	}

	@Override
	public void setWebChromeClient(MGWebChromeClientInterface webChromeClientInterface) {
		chromeClient.setWebChromeClientInterface(webChromeClientInterface);
	}


	@Override
	public MGWebSettings getWebSettings() {
		// Each call allocates a new adapter and MGWebSettings pair around getSettings(), so
		// callers should not rely on getting the same wrapper back.
		WebSettingsInterface webSettingsInterface = new X5WebSettings(getSettings());
		MGWebSettings webSettings = new MGWebSettings();
		webSettings.setWebSettingsInterface(webSettingsInterface);
		return webSettings;
	}

	@Override
	public void setWebViewDebugClient(MGWebViewDebugClientInterface webViewDebugClient) {
		this.webViewDebugClient = webViewDebugClient;
	}

	@Override
	public void loadUrl(String url) {
		// When a debug client is set, its getMapUrl result is loaded instead of the given URL.
		super.loadUrl(webViewDebugClient == null? url : webViewDebugClient.getMapUrl(url));
	}

	@Override
	public void injectScriptWithUrl(String url) {
		loadUrl(url);
	}

	@Override
	public void injectScriptContent(String js) {
		// Script text goes through loadUrl, so it also passes through the debug client's getMapUrl
		// when one is set.
		loadUrl(js);
	}

	@Override
	public void setMGWebViewDebugClient(MGWebViewDebugClientInterface webViewDebugClient) {
		this.webViewDebugClient = webViewDebugClient;
	}

	/**
	 * Shows the custom view over the parent and hides this web view.
	 * @param view the view to show
	 * @param customViewCallback notified when the view is hidden
	 */
	@Override
	public void showCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
		Log.d(TAG,"showing Custom View");
		// if a view already exists then immediately terminate the new one
		if (mCustomView != null) {
			// Only one custom view may be shown at a time; a second request is answered at once as
			// hidden and not added.
			customViewCallback.onCustomViewHidden();
			return;
		}

		mCustomView = view;
		mCustomViewCallback = customViewCallback;
		// The parent must be a ViewGroup; otherwise the cast throws ClassCastException.
		final ViewGroup parent = (ViewGroup) getParent();
		parent.addView(mCustomView, COVER_SCREEN_GRAVITY_CENTER);
		setVisibility(View.GONE);
		parent.setVisibility(View.VISIBLE);
		parent.bringToFront();
	}

	@Override
	public void hideCustomView() {
		Log.d(TAG,"Hiding Custom View");
		if (mCustomView == null)
			return;

		// Order matters: the custom view is removed and the field cleared before the callback, so
		// a new show from the callback is not refused.
		mCustomView.setVisibility(View.GONE);
		final ViewGroup parent = (ViewGroup) getParent();
		parent.removeView(mCustomView);
		mCustomView = null;
		mCustomViewCallback.onCustomViewHidden();
		setVisibility(View.VISIBLE);
	}

	@Override
	public String getTitle() {
		return super.getTitle();
	}

	@Override
	public void enableRemoteDebugging() {
		setWebContentsDebuggingEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 
	 * <p>Execute the given JavaScript and asynchronously receive the value as a
	 * String using the given callback if result is needed.
	 *
	 * @param script the JavaScript expression to evaluate.
	 * @param resultCallback A callback to be invoked to handle the resulting value.
	 */
	@Override
	public void evaluateJavascript(String script, final ValueCallback<String> resultCallback) {
		// Wraps the platform callback in an SDK callback; a null resultCallback is allowed and the
		// result is then discarded.
		evaluateJavascript(script, new com.tencent.smtt.sdk.ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				if (resultCallback != null) {
					resultCallback.onReceiveValue(value);
				}
			}
		});
	}

	@Override
	public void setDownloadListener(final DownloadListener listener) {
		// The listener is called without a null check, so a null listener fails only when a
		// download actually starts.
		setDownloadListener(new com.tencent.smtt.sdk.DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				listener.onDownloadStart(url,userAgent,contentDisposition,mimetype,contentLength);
			}
		});
	}
	
}
