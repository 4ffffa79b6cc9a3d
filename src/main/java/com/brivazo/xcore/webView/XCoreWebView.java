/*
 * Adapts XCoreView to the container's web-view interface. The load calls end in the base view's
 * loadBundleUrl, loadFromHtml or loadScriptData, and the container's view, chrome and debug
 * clients are wrapped in XCore's own callback types. The url field is the shared state: loadUrl
 * sets it after optional mapping by the debug client, and reload, getUrl, getOriginalUrl and the
 * chrome dialogs read it, so before the first loadUrl they all see null. Calls with no counterpart
 * for native pages have empty bodies or return fixed values.
 */
package com.brivazo.xcore.webView;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;

import com.brivazo.xcore.intercept.JsBridgeInterceptor;
import com.brivazo.xcore.intercept.WebViewCallbacks;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.callback.DefaultResponseCallback;
import com.brivazo.xcore.stats.StatsFacade;
import com.brivazo.xcore.ui.XCoreView;

import java.util.HashMap;
import java.util.Map;

import brivazo.Interface.HDPJSResult;
import brivazo.Interface.MGWebChromeClientInterface;
import brivazo.Interface.MGWebViewClientInterface;
import brivazo.Interface.MGWebViewDebugClientInterface;
import brivazo.Interface.XCoreWebViewInterface;
import brivazo.impl.MGWebSettings;

/**
 * The XCore kernel as a web view of the container (made by reflection with an Activity): an
 * XCoreView whose loadUrl loads the page's .xc bundle, with the container's clients and settings.
 * Scroll bars, zoom, caches, file choosing and custom views don't apply to native pages and are
 * ignored.
 */
public class XCoreWebView extends XCoreView implements XCoreWebViewInterface {
    private static final String VERSION = "3";
    /**
     * Bound to the main looper whichever thread builds the view, so evaluateJavascript results can
     * be posted back there.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The same instance is returned by every getWebSettings call, and the constructor attaches an
     * XCoreWebSettings made for this view.
     */
    private final MGWebSettings settings = new MGWebSettings();
    /**
     * The last url given to loadUrl, after debug mapping, or null before any load.
     */
    private String url;
    /**
     * Both debug-client setters write this field, but only loadUrl reads it, so a change takes
     * effect from the next loadUrl and not on reload.
     */
    private MGWebViewDebugClientInterface debugClient;

    public XCoreWebView(Activity activity) {
        // The base view gets both the application context and the activity itself.
        super(activity.getApplication(), activity);
        settings.setWebSettingsInterface(new XCoreWebSettings(this));
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public void loadUrl(String url) {
        // The url is mapped once here and the mapped value is stored, so the timer, the load,
        // reload and getUrl all use it; getUrl afterwards returns the mapped url, not the one
        // passed in.
        this.url = debugClient == null ? url : debugClient.getMapUrl(url);
        // The timer is started before loadBundleUrl, so the timed span includes the load call.
        StatsFacade.startPageLoadTimer(this.url);
        loadBundleUrl(this.url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // The extra headers are dropped, and the load is the same as loadUrl(url), including debug
        // mapping and the stats timer.
        loadUrl(url);
    }

    @Override
    public void reload() {
        // With no prior loadUrl there is nothing to reload, so the call does nothing; reload does
        // not restart the stats timer.
        if (url != null) {
            loadBundleUrl(url);
        }
    }

    @Override
    public void injectScriptContent(String js) {
        loadScriptData(js);
    }

    @Override
    public void injectScriptWithUrl(String scriptUrl) {
        // The script is fetched asynchronously. When the response arrives, it is cast to String
        // and run the same way as injectScriptContent. Only onResponse is overridden here.
        NetTask.create().setUrl(scriptUrl).execute(new DefaultResponseCallback<Object>() {
            @Override
            public void onResponse(Object script) {
                loadScriptData((String) script);
            }
        });
    }

    /** The result callback runs on the main thread, as a WebView's does. */
    @Override
    public void evaluateJavascript(String script, final ValueCallback<String> resultCallback) {
        // A null callback is passed on as null rather than wrapped, so no main-thread post happens
        // when nobody wants the result.
        loadScriptData(script, resultCallback == null ? null : new ValueCallback<String>() {
            @Override
            public void onReceiveValue(final String value) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onReceiveValue(value);
                    }
                });
            }
        });
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // mimeType and encoding are ignored, and data is handed over as HTML.
        loadFromHtml(data);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String failUrl) {
        // baseUrl, mimeType, encoding and failUrl are ignored and the url field is left unchanged,
        // so getUrl still reports the last loadUrl.
        loadFromHtml(data);
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        // Only the first step in the given direction is checked: -3 gives canGoBack(), 2 gives
        // canGoForward(), and 0 is always true.
        return steps < 0 ? canGoBack() : steps == 0 || canGoForward();
    }

    @Override
    public void goBackOrForward(int steps) {
        // Makes one goBack or goForward call per step, |steps| times, so -2 calls goBack twice and
        // 0 does nothing.
        for (int i = 0; i < Math.abs(steps); i++) {
            if (steps < 0) {
                goBack();
            } else {
                goForward();
            }
        }
    }

    /**
     * XCore's page callbacks are named the other way round (onPageFinished comes when loading
     * starts), so they are handed to the client by when they come.
     */
    @Override
    public void setWebViewClient(final MGWebViewClientInterface client) {
        // A null client clears the XCore client too, so no earlier wrapper keeps forwarding
        // callbacks.
        if (client == null) {
            setXCoreViewClient(null);
            return;
        }
        setXCoreViewClient(new WebViewCallbacks() {
            @Override
            public WebResourceResponse shouldInterceptRequest(String requestUrl) {
                // No request headers are available at this point, so the client gets a fresh empty
                // map each time, along with the view's user agent.
                return client.shouldInterceptRequest(XCoreWebView.this, requestUrl, getUserAgent(),
                        new HashMap<String, String>());
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                client.onReceivedError(XCoreWebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(String pageUrl) {
                // No favicon is known, so null is passed.
                client.onPageStarted(XCoreWebView.this, pageUrl, null);
            }

            @Override
            public void onPageStarted(String pageUrl) {
                client.onPageFinished(XCoreWebView.this, pageUrl);
            }
        });
    }

    /** alert, confirm and prompt of the page go to the client's dialogs. */
    @Override
    public void setWebChromeClient(final MGWebChromeClientInterface client) {
        // A null client clears the interceptor too, so dialogs stop reaching an earlier client.
        if (client == null) {
            setXCoreViewChromeClient(null);
            return;
        }
        setXCoreViewChromeClient(new JsBridgeInterceptor() {
            @Override
            public boolean handleJsCall(String name, String message, String value, HDPJSResult result) {
                // Each dialog gets the url field from the last loadUrl. Any other call name
                // returns false without reaching the client.
                switch (name) {
                    case "alert":
                        return client.onJsAlert(XCoreWebView.this, url, message, result);
                    case "confirm":
                        return client.onJsConfirm(XCoreWebView.this, url, message, result);
                    case "prompt":
                        return client.onJsPrompt(XCoreWebView.this, url, message, value, result);
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    public MGWebSettings getWebSettings() {
        return settings;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getOriginalUrl() {
        return url;
    }

    @Override
    public String getTitle() {
        // mTitle is inherited from XCoreView.
        return mTitle;
    }

    @Override
    public void setWebViewDebugClient(MGWebViewDebugClientInterface client) {
        debugClient = client;
    }

    @Override
    public void setMGWebViewDebugClient(MGWebViewDebugClientInterface client) {
        // Has the same effect as setWebViewDebugClient; whichever setter is called last wins.
        debugClient = client;
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
    }

    @Override
    public boolean overlayHorizontalScrollbar() {
        // Fixed at false, matching the overlay setters, which ignore their value.
        return false;
    }

    @Override
    public boolean overlayVerticalScrollbar() {
        return false;
    }

    @Override
    public void clearView() {
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void hideCustomView() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void pauseTimers() {
    }

    @Override
    public void resumeTimers() {
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
    }

    @Override
    public void clearHistory() {
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
    }

    @Override
    public void enableRemoteDebugging() {
    }
}
