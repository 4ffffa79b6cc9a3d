/*
 * Hosts a web page in a Cordova-style web view and manages that view's lifetime. Before each URL
 * load it sets a composite user agent, and on create it copies cookies from a provider into the
 * cookie manager. After the first start it passes resume and pause to the page as document events.
 * onCreateAsync can defer creation while the app controller checks whether the URL needs the xcore
 * path; either way it runs onCreate, records the API level, the SSR flag or the degradation
 * reason, then calls the completion callback. Context-menu, download and hit-test helpers branch
 * on whether the view inside MITWebView is an AndroidWebView or an X5WebView.
 */
package com.brivazo.hdp.plugins.mitengine.container;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixronex.utils.ScreenUtils;
import com.brivazo.hdp.framework.debug.HDPEagleMonitor;
import com.brivazo.hdp.framework.extend.HDPWebView;
import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;
import com.brivazo.hdp.framework.util.HDPDebug;
import com.brivazo.hdp.plugins.mitengine.HitTestResult;
import com.brivazo.hdp.plugins.mitengine.MITCookieManager;
import com.brivazo.hdp.plugins.mitengine.MITWebView;
import com.brivazo.xcore.webView.ParserXcCallBack;
import com.brivazo.xcore.xc.IndexXc;
import com.brivazo.xcoreapp4mgj.XCoreAppController;
import com.brivazo.xcoreapp4mgj.model.StringPair;

import java.util.List;
import java.util.Map;

import brivazo.impl.MGWebSettings;
import brivazo.impl.MGWebViewController;
import brivazo.impl.android.AndroidWebView;
import brivazo.impl.x5.X5WebView;

import org.apache.cordova.CordovaController;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;

public class MeiliWebController extends CordovaController {

  private static final String TAG = "MeiliWebController";

  /**
   * App token used when the constructor receives a null or empty user agent.
   */
  private static final String DEFAULT_UA = "hdp4android";

  /**
   * UA信息
   */
  private String mUserAgent = DEFAULT_UA;

  /**
   * 第一次启动标记
   */
  private boolean mIsFirstStart = true;

  /**
   * Cookie来源
   */
  private MeiliCookieProvider mCookieProvider = null;

  /**
   * Only used by onCreateAsync, to decide whether the URL contains the xcore marker.
   */
  private String mUrl;

  /**
   * Handed to CordovaInterfaceImpl in makeCordovaInterface; it stays null unless the five-argument
   * constructor is used.
   */
  private MeiliWebContainerInterface mContainerInterface = null;

  /**
   * Set from the parsed index only when the xcore check succeeds; otherwise it keeps the default
   * 0.
   */
  private int mXCFileAPILevel;

  /**
   * True only when the xcore check succeeded and the parsed index carried non-empty HTML.
   */
  private boolean mIsSSR;

  /**
   * Set only by the xcore failure callback; null after success or when xcore was not checked.
   */
  private String mDegradedReason;

  /**
   * The engine's original user agent, read once and cached, so that later calls to getUserAgent
   * extend the base string rather than a string that already carries the suffix.
   */
  private String mBaseUserAgent;

  /**
   * 构造方法
   */
  @Deprecated
  public MeiliWebController(Activity activity) {
    // Leaves the cookie provider null, so onCreate throws in a debuggable app unless
    // setCookieProvider is called first.
    super(activity);
  }

  /**
   * 构造方法
   */
  public MeiliWebController(Activity activity, String url, String appUserAgent,
      MeiliCookieProvider cookieProvider) {

    super(activity);

    // A null or empty value keeps DEFAULT_UA.
    if (!TextUtils.isEmpty(appUserAgent)) {
      mUserAgent = appUserAgent;
    }
    mCookieProvider = cookieProvider;

    // The URL is also pushed to the engine-level controller, but only when that singleton exists
    // for this activity.
    if (MGWebViewController.getInstance(activity) != null) {
      MGWebViewController.getInstance(activity).setUrl(url);
    }

    mUrl = url;
  }

  /**
   * 构造方法
   */
  public MeiliWebController(Activity activity, String url, String appUserAgent,
      MeiliCookieProvider cookieProvider, MeiliWebContainerInterface containerInterface) {

    // Same setup as the four-argument constructor, plus the container interface later passed to
    // makeCordovaInterface.
    this(activity, url, appUserAgent, cookieProvider);

    mContainerInterface = containerInterface;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    HDPDebug.d(TAG, "Apache Cordova native platform version 4.1.1 is starting");

    // Order matters: config loads the preferences, the interface must exist before saved state is
    // restored into it, and init must create appView before setDefaultCacheMode dereferences it
    // without a null check.
    loadConfig();

    cordovaInterface = makeCordovaInterface();

    // recreate passes null here, so a recreated view restores no saved state.
    if (savedInstanceState != null) {
      cordovaInterface.restoreInstanceState(savedInstanceState);
    }

    init();

    // 设置默认的缓存方式
    setDefaultCacheMode();

    // In a debuggable app this throws when no cookie provider has been set.
    syncCookie();
  }

  /**
   * Whichever branch runs, onCreate is called exactly once and the callback fires afterwards; only
   * the recorded xcore metadata differs between branches.
   */
  public void onCreateAsync(final Bundle savedInstanceState, StringPair params,
      final ControllerCreateCallback callback) {

    XCoreAppController appController = XCoreAppController.getInstance(getActivity());

    // With no app controller, or a URL without the xcore marker, creation happens synchronously on
    // this thread.
    if (appController != null && appController.urlContainXcoreSymbol(mUrl)) {
      appController.shouldUseXcore(params, new ParserXcCallBack() {
        @Override
        public void onSuccess(IndexXc indexXc) {
          onCreate(savedInstanceState);

          mXCFileAPILevel = indexXc.getApilevel();
          // For example, an index with API level 3 and non-empty HTML leaves getXCFileAPILevel at
          // 3 and getIsSSR true.
          mIsSSR = !TextUtils.isEmpty(indexXc.getHtml());

          if (callback != null) {
            callback.onComplete();
          }
        }

        @Override
        public void onFailed(IndexXc indexXc, String reason) {
          onCreate(savedInstanceState);
          // On failure the view is still created, and the API level and SSR flag keep their
          // defaults.
          mDegradedReason = reason;

          if (callback != null) {
            callback.onComplete();
          }
        }
      });

    } else {
      onCreate(savedInstanceState);

      if (callback != null) {
        callback.onComplete();
      }
    }
  }

  /**
   * 加载Url
   */
  @Deprecated
  @Override
  public void loadUrl(String url) {
    // A null or empty URL is ignored without creating the view.
    if (TextUtils.isEmpty(url)) {
      return;
    }
    // Init the WebView if necessary
    if (appView == null) {
      init();
    }

    // The user agent is recomputed before every load, so a change made with setAppUserAgent
    // applies to the next page.
    setUserAgentForWebView();

    super.loadUrl(url);
  }

  /**
   * 打开Web页面
   */
  public void showWebPage(String url) {
    // Loads in-app, clears history and passes no parameters.
    showWebPage(url, false, true, null);
  }

  /**
   * 打开Web页面，拼接Param String
   */
  @Override
  public void showWebPage(String url, boolean openExternal, boolean clearHistory,
      Map<String, Object> params) {

    if (TextUtils.isEmpty(url)) {
      return;
    }

    // Init the WebView if necessary
    if (appView == null) {
      init();
    }

    setUserAgentForWebView();

    super.showWebPage(url, openExternal, clearHistory, params);
  }

  /**
   * 加载Data
   */
  public void loadData(String data, String mimeType, String encoding) {
    // Unlike the URL loaders, this does not set the user agent, and it requires appView to be an
    // HDPWebView.
    if (TextUtils.isEmpty(data)) {
      return;
    }

    if (appView == null) {
      init();
    }

    ((HDPWebView) appView).loadData(data, mimeType, encoding);
  }

  @Override
  protected void createViews() {

    if (appView == null || appView.getView() == null) {
      return;
    }

    // Gives the web view the fixed id 100 and lets it fill its parent.
    appView.getView().setId(100);
    appView.getView().setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

    // Sets a background only when the preference is present, so the BLACK fallback is used only if
    // the stored value cannot be read.
    if (preferences.contains("BackgroundColor")) {
      int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
      // 设置WebView背景色
      appView.getView().setBackgroundColor(backgroundColor);
    }

    // 将焦点转移到MeiliWebView
    appView.getView().requestFocusFromTouch();
  }

  @Override
  protected CordovaWebView makeWebView() {
    // Wraps the engine created by MeiliCordovaWebViewImpl.createEngine from the current
    // preferences.
    return new MeiliCordovaWebViewImpl(makeWebViewEngine());
  }

  @Override
  protected CordovaWebViewEngine makeWebViewEngine() {
    return MeiliCordovaWebViewImpl.createEngine(getActivity(), preferences);
  }

  public CordovaPreferences getPreferences() {
    return preferences;
  }

  @Override
  public void onResume() {
    // Sequence: the first onResume fires nothing and clears the flag, a following onPause fires
    // "onPause", and the next onResume fires "onResume".
    super.onResume();
    // 非首次启动，并且已经成功加载WebView，发送事件通知Web Page，页面被激活
    if (!mIsFirstStart && appView != null) {
      fireDocumentEvent("onResume");
    }

    // 第一次启动完成
    if (mIsFirstStart) {
      mIsFirstStart = false;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // 非首次启动，并且已经成功加载WebView，发送事件通知Web Page，页面被切换到后台
    if (!mIsFirstStart && appView != null) {
      // A pause that arrives before the first resume is not sent to the page.
      fireDocumentEvent("onPause");
    }
  }

  public String getAppUserAgent() {
    return mUserAgent;
  }

  public void setAppUserAgent(String userAgent) {
    // Takes effect at the next loadUrl or showWebPage call.
    this.mUserAgent = userAgent;
  }

  public View getWebRootView() {

    if (appView == null) {
      return null;
    }

    return appView.getView();
  }

  /**
   * 获取自定义的UserAgent
   */
  private String getUserAgent() {

    // Only an MITWebView supplies a base string; for any other view the composite starts with the
    // app token.
    String oldUserAgent = "";
    if (appView.getView() instanceof MITWebView) {
      if (mBaseUserAgent == null) {
        mBaseUserAgent = ((MITWebView) appView.getView()).getWebSettings().getUserAgentString();
      }
      oldUserAgent = mBaseUserAgent;
    }

    ScreenUtils screenUtils =
        ScreenUtils.getInstance(getActivity().getApplicationContext());
    // With base B, the default token, density dpi 480 and width 1080, the result reads
    // "Bhdp4android/ScreenWidth=480/ScreenWidthResolution=1080/ScreenDensity=" followed by the
    // density value.
    String appUserAgent =
        oldUserAgent + mUserAgent + "/ScreenWidth=" + screenUtils.getDensityDpi()
            + "/ScreenWidthResolution=" + screenUtils.getScreenWidth() + "/ScreenDensity="
            + screenUtils.getDensityOf(getActivity().getApplicationContext());

    // An empty app token is logged as a failed event; otherwise the full composite string is
    // logged as a successful one.
    if (HDPEagleMonitor.getInstance(activity.getApplicationContext()) != null) {
      if (TextUtils.isEmpty(mUserAgent)) {
        HDPEagleMonitor.getInstance(activity.getApplicationContext()).logEvent("UserAgent",
            "Value is: null", false);
      } else {
        HDPEagleMonitor.getInstance(activity.getApplicationContext()).logEvent("UserAgent",
            "Value is: " + appUserAgent, true);
      }
    }

    return appUserAgent;
  }

  public void fireDocumentEvent(String action, String jsonObject) {
    try {
      if (appView != null) {
        // The typeof check makes the script do nothing on pages without cordova. jsonObject is
        // inserted unquoted, so a null argument yields cordova.fireDocumentEvent('onResume',null).
        appView.loadUrl(String.format(
            "javascript:"
                + "typeof cordova == 'object' && cordova.fireDocumentEvent('%s',%s)", action,
            jsonObject));
      }
    } catch (Exception e) {
      // Failures are printed and swallowed, so callers never see an exception.
      e.printStackTrace();
    }
  }

  public void fireDocumentEvent(String action) {
    fireDocumentEvent(action, null);
  }

  /**
   * 同步Cookie
   */
  public void syncCookie() {

    // A provider that returns a null map leaves the cookie manager unchanged.
    if (mCookieProvider != null) {
      Map<String, List<String>> cookie = mCookieProvider.getCookies();

      if (cookie != null) {
        MITCookieManager.getInstance().setCookiesReal(cookie);
      }
    } else if (isDebugMode()) {
      // Missing cookie information is fatal only in debuggable builds; release builds just skip
      // the sync.
      throw new RuntimeException("没有传入cookie相关的信息");
    }

    logCookieInfo();
  }

  /**
   * 设置UserAgent
   */
  private void setUserAgentForWebView() {

    // Dereferences appView without a null check, so callers must ensure init has run.
    if (appView.getView() != null && appView.getView() instanceof MITWebView) {
      MGWebSettings settings = ((MITWebView) appView.getView()).getWebSettings();
      if (settings != null) {
        settings.setUserAgentString(getUserAgent());
      }
    }
  }

  public void setCookieProvider(MeiliCookieProvider cookieProvider) {
    this.mCookieProvider = cookieProvider;
  }

  private boolean isDebugMode() {
    boolean isDebug = false;
    try {
      if (activity != null) {
        // Reads the manifest's debuggable flag; any error is treated as a non-debug build.
        isDebug =
            (activity.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return isDebug;
  }

  public void setDownloadListener(DownloadListener downloadListener) {

    // The listener is attached only when the inner view is an AndroidWebView or an X5WebView; any
    // other view type is silently ignored.
    if (appView != null && appView.getView() != null
        && appView.getView() instanceof MITWebView
        && ((MITWebView) appView.getView()).getWebView() != null) {

      if (((MITWebView) appView.getView()).getWebView() instanceof AndroidWebView) {
        ((MITWebView) appView.getView()).getWebView().setDownloadListener(downloadListener);
      } else if (((MITWebView) appView.getView()).getWebView() instanceof X5WebView) {
        ((MITWebView) appView.getView()).getWebView().setDownloadListener(downloadListener);
      }
    }
  }

  /**
   * 设置默认的CacheMode
   */
  private void setDefaultCacheMode() {

    View webRootView = appView.getView();
    if (webRootView == null || !(webRootView instanceof MITWebView)) {
      return;
    }

    final MITWebView webView = (MITWebView) webRootView;
    if (webView.getWebSettings() == null) {
      return;
    }

    // LOAD_DEFAULT lets the engine decide between the cache and the network from the response
    // headers.
    webView.getWebSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
  }

  /**
   * 打印Cookie
   */
  private void logCookieInfo() {
    // Asks the provider for cookies a second time and logs only the cookie names; a null map is
    // logged as a failed event.
    if (mCookieProvider != null) {
      Map<String, List<String>> cookies = mCookieProvider.getCookies();

      if (cookies != null) {
        if (HDPEagleMonitor.getInstance() != null) {
          // 只记录Cookie名称，不记录Cookie值
          HDPEagleMonitor.getInstance().logEvent("Cookies", "Value is: " + cookies.keySet().toString(), true);
        }
      } else {
        if (HDPEagleMonitor.getInstance() != null) {
          HDPEagleMonitor.getInstance().logEvent("Cookies", "Value is: null", false);
        }
      }

    }
  }

  /**
   * Registers the inner engine view, not the wrapper, so the activity receives the context-menu
   * callbacks for the page.
   */
  public void registerForContextMenu(Activity activity) {
    if (activity == null || appView == null || appView.getView() == null) {
      return;
    }
    final MITWebView meiLiWebView = (MITWebView) appView.getView();
    if (meiLiWebView == null || meiLiWebView.getWebView() == null) {
      return;
    }

    if (meiLiWebView.getWebView() instanceof AndroidWebView) {
      activity.registerForContextMenu((AndroidWebView) meiLiWebView.getWebView());
    } else if (meiLiWebView.getWebView() instanceof X5WebView) {
      activity.registerForContextMenu((X5WebView) meiLiWebView.getWebView());
    }
  }

  /**
   * Mirrors registerForContextMenu, so it must be given the same activity.
   */
  public void unregisterForContextMenu(Activity activity) {
    if (activity == null || appView == null || appView.getView() == null) {
      return;
    }
    final MITWebView meiLiWebView = (MITWebView) appView.getView();
    if (meiLiWebView == null || meiLiWebView.getWebView() == null) {
      return;
    }

    if (meiLiWebView.getWebView() instanceof AndroidWebView) {
      activity.unregisterForContextMenu((AndroidWebView) meiLiWebView.getWebView());
    } else if (meiLiWebView.getWebView() instanceof X5WebView) {
      activity.unregisterForContextMenu((X5WebView) meiLiWebView.getWebView());
    }
  }

  /**
   * Adapts the engine-specific hit result to the common HitTestResult interface. The adapter reads
   * from the result captured at call time, and null is returned when there is no view or the
   * engine type is unknown.
   */
  public HitTestResult getHitTestResult() {

    if (appView == null || appView.getView() == null) {
      return null;
    }
    final MITWebView meiLiWebView = (MITWebView) appView.getView();
    if (meiLiWebView == null || meiLiWebView.getWebView() == null) {
      return null;
    }

    if (meiLiWebView.getWebView() instanceof AndroidWebView) {

      final WebView.HitTestResult hitTestResult =
          ((AndroidWebView) meiLiWebView.getWebView()).getHitTestResult();

      return new HitTestResult() {

        @Override
        public int getType() {
          return hitTestResult.getType();
        }

        @Override
        public String getExtra() {
          return hitTestResult.getExtra();
        }
      };
    } else if (meiLiWebView.getWebView() instanceof X5WebView) {
      final com.tencent.smtt.sdk.WebView.HitTestResult hitTestResult = ((X5WebView) meiLiWebView.getWebView()).getHitTestResult();
      return new HitTestResult() {
        @Override
        public int getType() {
          return hitTestResult.getType();
        }

        @Override
        public String getExtra() {
          return hitTestResult.getExtra();
        }
      };
    }

    return null;
  }

  @Override
  protected CordovaInterfaceImpl makeCordovaInterface() {

    // Routes plugin messages to this controller's own onMessage, so overriding that method changes
    // how messages are handled.
    return new CordovaInterfaceImpl(getActivity(), mContainerInterface) {
      @Override
      public Object onMessage(String id, Object data) {
        return MeiliWebController.this.onMessage(id, data);
      }
    };
  }

  /**
   * Rebuilds the web view in place: it detaches and destroys the old view, creates a fresh one and
   * attaches it to the same parent, then loads the URL.
   */
  public void recreate(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    ViewParent parentView = null;

    // Always remove the cordovaView first
    if (this.getWebRootView() != null) {
      // The parent is captured before onDestroy, because afterwards getWebRootView returns the new
      // view, which has no parent yet.
      parentView = this.getWebRootView().getParent();
      if (parentView != null) {
        ((ViewGroup) parentView).removeView(this.getWebRootView());
      }

      // Destroys only when a view existed; onCreate runs either way.
      this.onDestroy();
    }

    this.onCreate(null);

    // Add the new cordovaView
    if (parentView != null && this.getWebRootView() != null) {
      ((ViewGroup) parentView).addView(this.getWebRootView());
    }

    // showWebPage clears history, so back navigation cannot return to pages from before the
    // rebuild.
    showWebPage(url);
  }

  public boolean canGoback() {
    if (this.appView != null) {
      // Reports false when no view has been created yet.
      return this.appView.canGoBack();
    }

    return false;
  }

  public void goBack() {
    if (this.appView != null && this.appView.getEngine() != null) {
      // Does nothing until both the view and its engine exist.
      this.appView.getEngine().goBack();
    }
  }

  public int getXCFileAPILevel() {
    return mXCFileAPILevel;
  }

  public boolean getIsSSR() {
    return mIsSSR;
  }

  public String getDegradedReason() {
    return mDegradedReason;
  }

  public int getXCoreAPILevel() {
    // A fixed level, independent of the level read from the parsed index.
    return 8;
  }

  /**
   * The empty body means received errors trigger no action in this controller.
   */
  @Override
  public void onReceivedError(final int errorCode, final String description, final String failingUrl){

  }

  /**
   * Called once after onCreate finishes, in every branch of onCreateAsync.
   */
  public interface ControllerCreateCallback {
    void onComplete();
  }
}
