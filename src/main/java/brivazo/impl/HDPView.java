/*
 * Wraps one inner web view in a FrameLayout and forwards the WebViewInterface calls to it. The
 * public constructors hand the URL to the MGWebViewController singleton and record an optional
 * kernel type, then call init, which picks the inner implementation in the order XCore (built by
 * reflection), X5, system WebView, and adds it as a full-size child. Nearly every forwarding
 * method first checks mWebView and, when it is null, returns nothing, false or null;
 * injectScriptContent and injectScriptWithUrl also rewrite the script text to suit the chosen
 * kernel. The back key is taken over while the inner view has history.
 */
package brivazo.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.util.Map;

import brivazo.Interface.MGWebChromeClientInterface;
import brivazo.Interface.MGWebViewClientInterface;
import brivazo.Interface.MGWebViewDebugClientInterface;
import brivazo.Interface.WebViewInterface;
import brivazo.Interface.XCoreWebViewInterface;
import brivazo.impl.android.AndroidWebView;
import brivazo.impl.x5.X5WebView;

/**
 * MGWebview的实现类
 * 
 */
public class HDPView extends FrameLayout implements WebViewInterface {
	/**
	 * Both dimensions fill the parent, so the inner view takes the wrapper's whole area; init
	 * passes this instance when adding the child.
	 */
	private ViewGroup.LayoutParams MY_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	// MGWebview的内部的WebView
	private WebViewInterface mWebView = null;
	private String mUrl = null;
	/**
	 * Requested kernel, one of the CORE_TYPE_ constants; -1 means none was requested, which is
	 * also the value the protected constructors leave in place.
	 */
	private int mCoreType = -1;

	@Override
	public void setHorizontalScrollbarOverlay(boolean overlay) {
		// Every forwarding method tolerates a missing inner view. init leaves it null when the
		// context is not an Activity, so on those instances every call here is a no-op.
		if (null == mWebView) {
			return;
		}
		mWebView.setHorizontalScrollbarOverlay(overlay);
	}

	@Override
	public void setVerticalScrollbarOverlay(boolean overlay) {
		if (null == mWebView) {
			return;
		}
		mWebView.setVerticalScrollbarOverlay(overlay);
	}

	@Override
	public boolean overlayHorizontalScrollbar() {
		if (null == mWebView) {
			return false;
		}

		return mWebView.overlayHorizontalScrollbar();
	}

	@Override
	public boolean overlayVerticalScrollbar() {
		if (null == mWebView) {
			return false;
		}

		return mWebView.overlayVerticalScrollbar();
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (null == mWebView) {
			return;
		}

		mWebView.loadUrl(url, additionalHttpHeaders);
	}

	@Override
	public void loadUrl(String url) {
		if (null == mWebView) {
			return;
		}

		mWebView.loadUrl(url);
	}

	@Override
	public void injectScriptContent(String js) {
		if (mWebView != null) {
			String jscontent = null;
			String injFunction = null;
			// The kernel is recognised by the inner object's class name; an XCore view receives
			// the raw script and its own injectScriptContent deals with it.
			if (mWebView.getClass().getName().contains("XCoreWebView")) {
				jscontent = js;
				mWebView.injectScriptContent(jscontent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // On KitKat and later the script runs through evaluateJavascript with no result
                // callback, so any return value is dropped and injectScriptContent is not called
                // on the inner view.
                mWebView.evaluateJavascript(js,null);
            }else {
				// Older system views get a javascript: URL that adds a script element to the head.
				// The script travels Base64-encoded with NO_WRAP, so its quotes and line breaks
				// cannot end the single-quoted literal; in the page atob yields a byte string and
				// escape plus decodeURIComponent turn those bytes back into UTF-8 text, e.g. é as
				// bytes C3 A9 becomes "Ã©", then "%C3%A9", then é again.
				injFunction = "javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.type = 'text/javascript';script.innerHTML = decodeURIComponent(escape(window.atob('";
				jscontent = js;
				byte[] array = jscontent.getBytes();
				jscontent = Base64.encodeToString(array, Base64.NO_WRAP);
				jscontent = injFunction + jscontent + "')));"
						+ "parent.appendChild(script)})()";
				mWebView.injectScriptContent(jscontent);
			}
		}
	}

	@Override
	public void injectScriptWithUrl(String url) {
		if (mWebView != null) {
			String jscontent = null;
			String injFunction = null;
			// XCore gets the bare URL; other kernels get a javascript: snippet that appends a
			// script element whose src is the URL, placed between single quotes without escaping,
			// so the URL must not contain a single quote.
			if (mWebView.getClass().getName().contains("XCoreWebView")) {
				jscontent = url;
			} else {
				injFunction = "javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.type = 'text/javascript';";
				jscontent = injFunction + "script.src = '" + url + "';"
						+ "parent.appendChild(script)})()";
			}
			mWebView.injectScriptWithUrl(jscontent);
		}
	}

	@Override
	public void reload() {
		if (null == mWebView) {
			return;
		}

		mWebView.reload();
	}

	@Override
	public boolean canGoBackOrForward(int steps) {
		if (null == mWebView) {
			return false;
		}
		return mWebView.canGoBackOrForward(steps);
	}

	@Override
	public void goBackOrForward(int steps) {
		if (null == mWebView) {
			return;
		}
		mWebView.goBackOrForward(steps);
	}

	@Override
	public void clearView() {
		if (null == mWebView) {
			return;
		}
		mWebView.clearView();
	}

	@Override
	public void setWebViewDebugClient(MGWebViewDebugClientInterface webViewClient) {
		if (null == mWebView) {
			return;
		}
		mWebView.setWebViewDebugClient(webViewClient);
	}

	/**
	 * Left empty, like hideCustomView: neither call reaches the inner view, so no custom
	 * full-screen view is shown through this wrapper.
	 */
	@Override
	public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

	}

	@Override
	public void hideCustomView() {

	}

	@Override
	public void onPause() {
		if (null == mWebView) {
			return;
		}
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		if (null == mWebView) {
			return;
		}
		mWebView.onResume();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public HDPView(Context context, String url) {
		// The URL is handed to the controller before init, so the kernel choice can use it.
		super(context);
		mUrl = url;
		MGWebViewController.getInstance(context).setUrl(mUrl);
		init(context);
	}

	public HDPView(Context context, String url, int kernelType) {
		super(context);
		mUrl = url;
		// Stored before init runs, because init reads mCoreType to choose the kernel; setting it
		// afterwards would not change the view already built.
		mCoreType = kernelType;
		MGWebViewController.getInstance(context).setUrl(mUrl);
		init(context);
	}

	/**
	 * 初始化函数
	 * 
	 * @param context
	 */
	protected HDPView(Context context) {
		// The protected constructors neither set a URL on the controller nor take a kernel type,
		// so init decides from the controller's flags alone.
		super(context);
		init(context);
	}

	protected HDPView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected HDPView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected HDPView(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	
	/**
	 * Kernel type values. -1 in mCoreType is outside this set and leaves the choice to the controller.
	 */
	public static final int CORE_TYPE_X5 = 0;
	public static final int CORE_TYPE_WEB = 1;
	public static final int CORE_TYPE_XCORE = 2;
	/**
	 * Returns the inner view, or null when init returned early for a non-Activity context.
	 */
	public WebViewInterface getWebView(){
	    return mWebView;
	}
	public void init(Context context) {
		// The XCore view is constructed with an Activity, and no kernel is created before this
		// check passes, so a non-Activity context leaves the wrapper without any inner view.
		if(context == null || !(context instanceof Activity)){
			Log.e("MGWebview","context is null or context is not an Activity");
			return;
		}
		// XCore is tried when it was requested or, with no request, when the controller enables
		// it. Any failure, whether the class is absent, the Activity constructor is missing or the
		// cast fails, is caught and printed, leaving mWebView null for the fallback below.
		if (mCoreType == CORE_TYPE_XCORE
				|| (mCoreType == -1 && MGWebViewController.getInstance(context).isEnableXCore())) {
			// 通过反射创建XCore内核的WebView
			try {
				Class<?> classType = Class
						.forName("com.brivazo.xcore.webView.XCoreWebView");
				Constructor<?> cons = classType
						.getConstructor(new Class<?>[] { Activity.class });
				mWebView = (XCoreWebViewInterface) cons
						.newInstance(new Object[] { context });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Fallback order: XCore first, then X5 if asked for or the controller enables it, otherwise
		// the system WebView.
		if (null == mWebView) {
			// Example: mCoreType -1 with XCore off and X5 on gives X5; mCoreType 1 gives the
			// system WebView even when X5 is on; mCoreType 2 with XCore failing falls to X5 only
			// if the controller enables it, otherwise to the system WebView.
			if (mCoreType == CORE_TYPE_X5
					|| (mCoreType != CORE_TYPE_WEB && MGWebViewController.getInstance(context).isEnableX5())) {
				mWebView = new X5WebView(context);
			} else {
				mWebView = new AndroidWebView(context);
			}
		}
		WebStatistics.collectWebViewType(mWebView);
		// Each inner implementation must also be a View, since it is cast and added as a child
		// here.
		this.addView((View) mWebView, MY_PARAMS);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is claimed for both press and release while the inner view can go back, but goBack
		// runs only on ACTION_UP, so one press steps back one page; without history the event goes
		// to the normal dispatch.
		boolean handleResult = event.getKeyCode() == KeyEvent.KEYCODE_BACK;
		if (handleResult && canGoBack()) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				goBack();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/*
	 * ##################<WebViewInterface接口转发>################
	 */
	@Override
	public void setWebViewClient(MGWebViewClientInterface webViewClient) {
		if (null == mWebView) {
			return;
		}
		mWebView.setWebViewClient(webViewClient);
	}

	@Override
	public void setWebChromeClient(MGWebChromeClientInterface webChromeClient) {
		if (null == mWebView) {
			return;
		}
		mWebView.setWebChromeClient(webChromeClient);
	}

	/**
	 * 转发WebViewInterface.setWebViewClient，已自动进行参数转型
	 */
	public void setWebViewClient(HDPViewClient webViewClient) {
		// These overloads take the concrete HDPViewClient and HDPChromeClient and cast to the
		// interface before forwarding; callers holding those types resolve to these methods.
		if (mWebView != null) {
			mWebView.setWebViewClient((MGWebViewClientInterface)webViewClient);
		}
	}
	
	/**
	 * 转发WebViewInterface.setWebChromeClient，已自动进行参数转型
	 */
	public void setWebChromeClient(HDPChromeClient webViewClient) {
		if (mWebView != null) {
			mWebView.setWebChromeClient((MGWebChromeClientInterface)webViewClient);
		}
	}

	@Override
	public void setDownloadListener(DownloadListener listener) {
		if (null == mWebView) {
			return;
		}
		mWebView.setDownloadListener(listener);
	}

	@Override
	public MGWebSettings getWebSettings() {
		if (null == mWebView) {
			// null here means there is no inner view, so callers must check before using the
			// settings.
			return null;
		}
		return mWebView.getWebSettings();
	}

	@Override
	public void destroy() {
		if (null == mWebView) {
			return;
		}
		// For the system WebView the child views are removed before destroy; the wrapper keeps its
		// reference to mWebView afterwards.
		if (mWebView instanceof AndroidWebView) {
			((AndroidWebView) mWebView).removeAllViews();
		}
		mWebView.destroy();
	}

	@Override
	public void setNetworkAvailable(boolean networkUp) {
		if (null == mWebView) {
			return;
		}
		// Exceptions from the inner call are caught and only printed, so the caller cannot tell
		// whether the network state changed.
		try {
			mWebView.setNetworkAvailable(networkUp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		if (null == mWebView) {
			return;
		}
		mWebView.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String failUrl) {
		if (null == mWebView) {
			return;
		}
		mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);
	}

	@Override
	public void evaluateJavascript(String script,
			ValueCallback<String> resultCallback) {
		if (null == mWebView) {
			return;
		}
		mWebView.evaluateJavascript(script, resultCallback);
	}

	/*
	 * ########################<MGWebViewInterface接口转发>################
	 */

	@Override
	public void stopLoading() {
		if (null == mWebView) {
			return;
		}
		mWebView.stopLoading();
	}

	@Override
	public boolean canGoBack() {
		if (null == mWebView) {
			return false;
		}
		return mWebView.canGoBack();
	}

	@Override
	public boolean canGoForward() {
		if (null == mWebView) {
			return false;
		}
		return mWebView.canGoForward();
	}

	@Override
	public String getUrl() {
		if (null == mWebView) {
			return null;
		}
		return mWebView.getUrl();
	}

	@Override
	public String getOriginalUrl() {
		if (null == mWebView) {
			return null;
		}
		return mWebView.getOriginalUrl();
	}

	@Override
	public String getTitle() {
		if (null == mWebView) {
			return null;
		}
		return mWebView.getTitle();
	}

	@Override
	public void pauseTimers() {
		if (null == mWebView) {
			return;
		}
		mWebView.pauseTimers();
	}

	@Override
	public void resumeTimers() {
		if (null == mWebView) {
			return;
		}
		mWebView.resumeTimers();
	}

	@Override
	public void clearCache(boolean includeDiskFiles) {
		if (null == mWebView) {
			return;
		}
		mWebView.clearCache(includeDiskFiles);
	}

	@Override
	public void clearHistory() {
		if (null == mWebView) {
			return;
		}
		mWebView.clearHistory();
	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		if (null == mWebView) {
			return;
		}
		mWebView.addJavascriptInterface(object, name);
	}

	@Override
	public void setInitialScale(int scaleInPercent) {
		if (null == mWebView) {
			return;
		}
		mWebView.setInitialScale(scaleInPercent);
	}

	/**
	 * dispatchKeyEvent calls this on release of the back key once canGoBack has returned true.
	 */
	@Override
	public void goBack() {
		if (null == mWebView) {
			return;
		}
		mWebView.goBack();
	}

	/*
	 * ########################<MGWebViewInterface接口转发>################
	 * 接口以外的方法
	 */
	@Override
	public void setMGWebViewDebugClient(MGWebViewDebugClientInterface client) {
		if (null == mWebView) {
			return;
		}
		mWebView.setMGWebViewDebugClient(client);
	}

	@Override
	public void enableRemoteDebugging() {
		if (null == mWebView) {
			return;
		}
		mWebView.enableRemoteDebugging();

	}

	public interface HDPViewCreateCallback {
		public void onComplete();
	}

}
