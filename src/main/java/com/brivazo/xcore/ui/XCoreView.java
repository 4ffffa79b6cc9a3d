/*
 * Android view that embeds a script-driven page engine and forwards nearly all of its public calls
 * to a CoreContext. Each constructor takes an idle context from CoreContextManager, attaches it
 * and adds its container view as a child. Loading, script evaluation, cookies, JS interfaces and
 * history navigation are then relayed to that context. Visibility changes drive pause and resume,
 * the back key walks history, and destroy shuts the context down.
 */
package com.brivazo.xcore.ui;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.brivazo.xcore.stats.StatsFacade;
import com.brivazo.xcore.intercept.JsBridgeInterceptor;
import com.brivazo.xcore.intercept.WebViewCallbacks;
import com.brivazo.xcore.webView.GetXcFile;
import com.brivazo.xcore.webView.ParserXcCallBack;
import com.brivazo.xcore.xc.IndexXc;

import java.util.HashMap;

public class XCoreView extends FrameLayout{

    private static final String TAG = "XCoreView";

    /**
     * Constructors that take no multiProcess flag pass this false value to CoreContextManager.
     */
    private static final boolean UseShareIsolateDefault = false;

    protected String mTitle = "";
    private IndexXc mIndexXc;
    private HashMap<String, Object> mInsertObjToJsMap = new HashMap<String, Object>();
    private CoreContext mCoreContext;

    public XCoreView(Application application, Context context){
        super(context);
        initialize(application,context,null,null,UseShareIsolateDefault);

    }
    public XCoreView(Application application, Context context, Runnable fallback, Object fallbackObj) {
        super(context);
        initialize(application, context, fallback, fallbackObj, UseShareIsolateDefault);
    }

    public XCoreView(Application application, Context context, Runnable fallback, Object fallbackObj, boolean multiProcess) {
        super(context);
        initialize(application, context, fallback, fallbackObj, multiProcess);
    }

    public XCoreView(Application application, Context context, boolean multiProcess) {
        super(context);
        initialize(application, context, null, null, multiProcess);
    }

    private void initialize(Application application, Context context, Runnable fallback, Object fallbackObj, boolean multiProcess) {
        // getIdleContext is given the multiProcess flag, and the returned context is attached to
        // this view's Context before its container view is added.
        mCoreContext = CoreContextManager.getIdleContext(application,multiProcess);
        mCoreContext.onAttach(context);
        // A context without a container view leaves this layout empty.
        if(mCoreContext.getContainerView() != null) addView(mCoreContext.getContainerView());
        // Focus is needed for key events, such as the back key handled in onKeyUp, to reach this
        // view.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void destroy() {
        mCoreContext.shutdown();
    }

    public void loadUrl(String name, String xcName) {
        if(name == null || xcName == null) return;
        // Only names starting with http: or https: are loaded, as legacy scripts. A null argument
        // or any other scheme is ignored silently.
        if(name.startsWith("http:") || name.startsWith("https:")) {
            mCoreContext.loadLegacyScript(name, xcName);
        }
    }

    public void loadBundleUrl(final String url) {
        // The cache is checked first. A cached entry with an empty jsbundle is evicted and
        // reported with code 0 without loading, so the next call refetches it. Otherwise the
        // entry's title is kept and its bundle loaded.
        this.mIndexXc = com.brivazo.xcore.xc.IndexXcCache.getInstance().get(url);
        if (this.mIndexXc != null) {
            if (TextUtils.isEmpty(this.mIndexXc.getJsbundle())) {
                com.brivazo.xcore.xc.IndexXcCache.getInstance().remove(url);
                StatsFacade.reportLoadError(url, 0, "jsbundle is empty");
            } else {
                this.mTitle = this.mIndexXc.getTitle();
                mCoreContext.loadBundle(this.mIndexXc, url);
            }
        } else {
            // On a cache miss the file is fetched. Success re-reads the cache rather than using
            // item, so the fetch must have stored the entry under the same url.
            new GetXcFile().getXC(url, null, new ParserXcCallBack() {
                @Override
                public void onSuccess(IndexXc item) {
                    XCoreView.this.mIndexXc = com.brivazo.xcore.xc.IndexXcCache.getInstance().get(url);
                    if (XCoreView.this.mIndexXc == null) {
                        Log.e(TAG, "mIndexXc can't be null. should throw NullPointerException.");
                        StatsFacade.reportLoadError(url, 2, "xc is empty");
                        // A missing entry is routed through onFailed, so this case reports code 2
                        // and then code 1.
                        this.onFailed(item, "xc 解析失败");
                    } else {
                        XCoreView.this.mTitle = XCoreView.this.mIndexXc.getTitle();
                        mCoreContext.loadBundle(XCoreView.this.mIndexXc, url);
                    }
                }

                @Override
                public void onFailed(IndexXc item, String errorMsg) {
                    // Failure sets a fixed not-found title and raises a 400 error through
                    // onReceivedError to the context.
                    XCoreView.this.mTitle = "找不到页面";
                    XCoreView.this.onReceivedError(400, "加载失败", url);
                    StatsFacade.reportLoadError(url, 1, "network error.");
                    Log.d(TAG, "xc文件加载失败，问题:" + errorMsg);
                }
            });
        }
    }

    public void loadScriptData(String data) {
        // Same as the two-argument form with no result callback.
        loadScriptData(data, null);
    }

    public void loadScriptData(String data, ValueCallback<String> cb) {
        mCoreContext.evaluateScriptAsync(data, cb);
    }

    public void loadFromHtml(String html) {
        mCoreContext.renderHtml(html);
    }

    public void addJavascriptInterface(Object ob, String name) {
        // A null object or empty name is ignored rather than registered.
        if(ob == null || TextUtils.isEmpty(name)) return;
        mCoreContext.addJsInterface(ob, name);
    }

    public void setUserAgent(String ua) {
        mCoreContext.setUserAgent(ua);
    }

    public String getUserAgent() {
        return  this.mCoreContext.getUserAgent();
    }

    public void setCookie(String name, String value) {
        mCoreContext.setCookie(name, value);
    }

    public void clearCookies() {
        mCoreContext.clearCookies();
    }

    public void setXCoreViewClient(WebViewCallbacks client) {
        mCoreContext.setCoreDelegate(client);
    }

    public void setXCoreViewChromeClient(JsBridgeInterceptor jsCallback) {
        mCoreContext.setJsBridgeCallback(jsCallback);
    }

    public boolean canGoBack() {
        return mCoreContext.canGoBack();
    }

    public void goBack() {
        mCoreContext.goBack();
    }

    public boolean canGoForward() {
        return mCoreContext.canGoForward();
    }

    public void goForward() {
        mCoreContext.goForward();
    }

    /**
     * 监听keyUp
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // back
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            // The back key is consumed only when history allows going back; otherwise the default
            // handling runs.
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE, such as INVISIBLE or GONE, pauses the context.
        if(visibility == VISIBLE) {
            mCoreContext.resume();
        } else {
            mCoreContext.pause();
        }
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Passes the code, description and url unchanged to the context.
        mCoreContext.notifyError(errorCode,description,failingUrl);
    }
}
