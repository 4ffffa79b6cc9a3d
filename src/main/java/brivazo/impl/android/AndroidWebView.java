/*
 * A WebView subclass that, in every constructor, installs its own AndroidWebViewClient and
 * AndroidWebChromeClient. Callers' client interfaces are then handed to those installed clients
 * instead of replacing them. Every URL goes through loadUrl, which passes it through the debug
 * client's getMapUrl when one is set. A full-screen custom view is swapped in by adding it to the
 * parent and hiding this view, then swapped back out on hide. Each getWebSettings call wraps the
 * platform settings in new adapter objects.
 */
package brivazo.impl.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import brivazo.Interface.MGWebChromeClientInterface;
import brivazo.Interface.MGWebViewClientInterface;
import brivazo.Interface.MGWebViewDebugClientInterface;
import brivazo.Interface.WebViewInterface;
import brivazo.impl.MGWebSettings;

public class AndroidWebView extends WebView implements WebViewInterface {

    private static final String TAG = "AndroidWebView";
    /**
     * Fills the parent in both directions, centered. The one static instance is reused for every
     * custom view added.
     */
    static final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER);
    /**
     * Non-null exactly while a custom view is shown. showCustomView and hideCustomView both use it
     * as the shown flag.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * Written by both setWebViewDebugClient and setMGWebViewDebugClient, so whichever runs last
     * wins.
     */
    protected MGWebViewDebugClientInterface webViewDebugClient;
    private AndroidWebViewClient viewClient;
    private AndroidWebChromeClient chromeClient;

    public AndroidWebView(Context context) {
        super(context);
        init();
    }

    public AndroidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AndroidWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AndroidWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public AndroidWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    /**
     * Runs from each constructor before any caller code. The null checks keep any client that is
     * already installed rather than replacing it.
     */
    private void init() {
        if(viewClient == null) {
            setWebViewClient(new AndroidWebViewClient(this));
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        if(chromeClient == null) {
            setWebChromeClient(new AndroidWebChromeClient(this));
        }

        // A Throwable from the removals only prints a stack trace, so construction still finishes.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                removeJavascriptInterface("searchBoxJavaBridge_");
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        Log.d(TAG, "AndroidWebView Luached!!");
        }

    /**
     * Records the client so the public interface setters can reach it, then installs it on the
     * platform WebView.
     */
    private void setWebViewClient(AndroidWebViewClient client) {
        viewClient = client;
        super.setWebViewClient(client);
    }

    private void setWebChromeClient(AndroidWebChromeClient client) {
        chromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
        public void setWebViewClient(MGWebViewClientInterface webViewClient) {
        // Forwards to the installed client rather than replacing it, so this depends on init
        // having set viewClient.
        viewClient.setWebViewClientInterface(webViewClient);
    }

    @Override
        public void setWebChromeClient(MGWebChromeClientInterface webChromeClient) {
        chromeClient.setWebChromeClientInterface(webChromeClient);
    }

    @Override
        public MGWebSettings getWebSettings() {

        // Each call builds new wrappers around the same platform settings, so changes made through
        // any returned object apply to this view.
        AndroidWebSettings androidWebSettings = new AndroidWebSettings(super.getSettings());
        MGWebSettings webSettings = new MGWebSettings();
        webSettings.setWebSettingsInterface(androidWebSettings);
        return webSettings;
    }

    @Override
        public void setWebViewDebugClient(MGWebViewDebugClientInterface webViewDebugClient) {
        this.webViewDebugClient = webViewDebugClient;
    }

    @Override
    public void loadUrl(String url) {
        if(webViewDebugClient != null) {
            super.loadUrl(webViewDebugClient.getMapUrl(url));
        } else {
            super.loadUrl(url);
        }
    }

    @Override
        public void injectScriptWithUrl(String url) {
        // Both injection methods go through loadUrl, so they are also subject to the debug URL
        // mapping. Content is passed unchanged as a URL.
        loadUrl(url);
    }

    @Override
        public void injectScriptContent(String content) {
        loadUrl(content);
    }

    @Override
        public void setMGWebViewDebugClient(MGWebViewDebugClientInterface debugClient) {
        this.webViewDebugClient = debugClient;
    }

    @Override
    public void showCustomView(View view,
                               WebChromeClient.CustomViewCallback callback) {
        Log.d(TAG, "showing Custom View");
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mCustomView = view;
        mCustomViewCallback = callback;
        // The parent must be a ViewGroup or the cast fails. This view is hidden while the parent
        // is shown and raised.
        ViewGroup parent = (ViewGroup) getParent();
        parent.addView(view, COVER_SCREEN_GRAVITY_CENTER);
        setVisibility(View.GONE);
        parent.setVisibility(View.VISIBLE);
        parent.bringToFront();
    }

    @Override
    public void hideCustomView() {
        Log.d(TAG, "Hiding Custom View");
        if (mCustomView == null)
            return;
        mCustomView.setVisibility(View.GONE);


        ((ViewGroup)getParent()).removeView(mCustomView);

        // Clearing the field before the callback lets the next showCustomView be accepted.
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();

        setVisibility(View.VISIBLE);
    }

    @Override
        public String getTitle() {
        return super.getTitle();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void enableRemoteDebugging() {
        // This runtime check is needed because the annotation does not check anything. On older
        // versions the call does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
