/*
 * Hosts a hybrid web page inside an activity. It takes the target URL from the launching intent,
 * checks it against a whitelist, builds an XCoreContainerController asynchronously and attaches
 * its root view to bodyContainer. The page calls back through performAction and
 * performActionWithObject, which are string-keyed commands that drive the title bar, progress, the
 * error overlay, page-in and page-out tracking, the index-alpha reveal and custom script
 * injection. Bus intents received by onEvent are forwarded to the page as document events, and
 * each event name is registered for one delivery at a time. A companion list caps how many
 * containers stay alive: an evicted activity drops its container and rebuilds it on its next
 * onResume.
 */
package com.selbevio.app.web

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.preference.PreferenceManager
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.Toast
import com.ixronex.eventbus.EventBusHolder
import com.ixronex.image.ImageRequestUtils
import com.ixronex.utils.LogUtils
import com.ixronex.utils.MGInfo
import com.ixronex.utils.MGPreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selbevio.app.AppInitializer
import com.selbevio.app.R
import com.bellano.api.BaseApi
import com.bellano.debug.MessageHandler
import com.bellano.uri.UriNavigator
import com.brivazo.analytics.report.EventTracker
import com.brivazo.base.comservice.api.IProfileService
import com.brivazo.msh.ServiceLocator
import com.brivazo.base.utils.init.MGInitConfig
import com.brivazo.base.utils.social.SharePopupHelper
import com.brivazo.base.utils.url.ParamsUtils
import com.brivazo.hybrid.util.HybridConfig
import com.brivazo.hybrid.util.WhitelistManager
import com.brivazo.entity.InjectJSConfig
import com.brivazo.entity.NavigationBarConfig
import com.brivazo.entity.NavigationConfig
import com.brivazo.entity.SerilizableMap
import com.brivazo.hdp.bundle.BundleUrl
import com.brivazo.hdp.bundle.HDPBundle
import com.brivazo.hdp.framework.debug.HDPEagleMonitor
import com.brivazo.hdp.framework.debug.HDPEagleViewerAct
import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface
import com.brivazo.hdp.plugins.mitengine.MITWebView
import com.brivazo.hdp.plugins.mitengine.container.MeiliCookieProvider
import com.brivazo.houstonsdk.HoustonCenter
import com.brivazo.hybrid.web.component.manager.WebComponentManager
import com.brivazo.libra.experiment.LibraExperimentFetcher
import com.brivazo.libra.url.LibraUrlUtils
import com.brivazo.mce_sdk_android.MceError
import com.brivazo.mce_sdk_android.MceRequestClient
import com.brivazo.mce_sdk_android.request.PagingCallback
import com.brivazo.mce_sdk_android.entity.MCEBasicPagingMode
import com.brivazo.mgpermission.PermissionRequest
import com.brivazo.mgpermission.base.PermissionGroups
import com.brivazo.tracking.service.EventCollectionManager
import com.brivazo.tracking.service.PathStatisticsManager
import com.brivazo.user.manager.UserManager
import com.brivazo.utils.LegacyAnalytics
import com.brivazo.web.WebBaseActivity
import com.brivazo.web.SaveBitmapTask
import com.brivazo.web.XCoreContainerController
import com.brivazo.web.XCoreLocalResolver
import com.brivazo.xcoreapp4mgj.XCoreAppController
import com.squareup.otto.Subscribe
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.regex.Pattern
import brivazo.impl.MGWebViewController
import brivazo.impl.WebStatistics
import brivazo.impl.android.AndroidWebView
import brivazo.impl.x5.X5WebView
import org.apache.cordova.CordovaController
import org.json.JSONException
import org.json.JSONObject

class WebViewActivity : WebBaseActivity(), MeiliWebContainerInterface {

    /**
     * True between a firePageIn and the next firePageOut. This keeps page-out from being sent
     * twice, or without a matching page-in.
     */
    private var pageActive = false
    /**
     * Set when the URL asks for x_indexalpha. While it is set, the root stays nearly transparent
     * and the progress actions are ignored, until pageError or showIndexAlphaPage clears it.
     */
    private var indexAlphaMode = false
    /**
     * Memory and clock readings taken by the recordPageStartedInfo action. collectLoadMetrics
     * later pairs them with the finish readings to report load memory and load time.
     */
    private var startMemory: Long = 0
    private var startTime: Long = 0
    /**
     * A title handed in by setTitle while the navigation-bar config is still pending. The fetch
     * callback applies it only when the page has already requested the bar and no config came
     * back.
     */
    private var pendingTitle: String? = null
    /**
     * The URL used for page-in and page-out events. The page sets it through setPIOUrl, and a
     * forced custom track replaces it.
     */
    private var pioUrl: String? = null
    /**
     * Set by the pageFinish action and cleared by the next setTitle. While it is clear, a title
     * passed with the default marker does not replace a title already shown.
     */
    private var pageFinished = false
    /**
     * Tracking state per reported URL. It is written after each new page view and read back when
     * the web view can go forward, so a revisited page reports its earlier log id and referrer
     * instead of a new one.
     */
    private val pageInfos = HashMap<String, PageState>()
    /**
     * Result of the search-bar config fetch. navBarReady turns true once the fetch ends or is
     * skipped. navBarRequested records that the page asked for initNavigationBar before that
     * moment, so that the fetch callback applies the config itself.
     */
    private var navBarConfig: NavigationBarConfig? = null
    private var navBarReady = false
    private var navBarRequested = false
    /**
     * Rows describing the web core: its type, API levels and server-side rendering flag. They are
     * pushed to webEventListener when the container is created and again on each resume while the
     * map is non-empty.
     */
    private val pageParams = HashMap<String, String>()
    /**
     * Receives the console text and numeric level passed by the addConsoleInfo2AppMate action.
     */
    var appMateListener: ConsoleInfoListener? = null
    /**
     * Set when releaseWebContainer drops the container. onResume then calls reloadWebContainer and
     * skips its own page-in event for that resume.
     */
    private var pendingRecreate = false
    /**
     * Parsed script-injection rules. injectedOnLoad keeps the load-start script from running twice
     * on a page, initJsInjected keeps the scripts from being rebuilt twice per page, and onLoadJs
     * and onFinishJs hold the concatenated script text for each hook.
     */
    private var injectJsConfigs: ArrayList<InjectJSConfig>? = null
    private var injectedOnLoad = false
    private var initJsInjected = false
    private var onLoadJs = ""
    private var onFinishJs = ""

    /**
     * Supplies the signed-in user's cookies to every container built here. It asks UserManager on
     * each call instead of keeping a snapshot.
     */
    private val cookieProvider = object : MeiliCookieProvider {
        override fun getCookies(): Map<String, List<String>> {
            return UserManager.getInstance(this@WebViewActivity).getCookies()
        }
    }

    var webEventListener: PageParamsListener? = null

    private var savedState: Bundle? = null
    /**
     * Names of bus events the page has subscribed to. onEvent removes a name when it delivers the
     * first matching event.
     */
    private var registeredEvents: MutableList<String>? = null
    /**
     * Error overlay, inflated on first use and added to bodyContainer once. After that it is only
     * switched between visible and gone.
     */
    private var errorView: View? = null
    private var preferences: SharedPreferences? = null
    /**
     * Used when page events are enabled. It records that the first page view was already tracked,
     * so later non-forced calls to trackPageEvent are dropped until setPeventDone changes it.
     */
    private var peventDone = false
    /**
     * Page URL for this screen. It is null when the intent supplied none, and ensureHashPrefix may
     * rewrite it to a mapped page before loading.
     */
    private var url: String? = ""
    /**
     * Set to false when onPause leaves an active PIO page, so that the next onResume sends page-in
     * again.
     */
    private var resumeTracked = true
    /**
     * True while a load-time sample is waiting to be reported. recordPageStartedInfo sets it and
     * collectLoadMetrics clears it.
     */
    private var pendingLoadStats = true
    /**
     * Only the first page view goes through the referUrl path; every later one uses the
     * current_url path.
     */
    private var useReferUrl = true

    override fun shouldRegister(): Boolean = true

    // User-agent suffix handed to the web container.
    protected fun removeLeftExtraView(): String {
        // Example: a source of abc and version code 12 give /zhongdou4android/abc/12. With page
        // events enabled, /meili-pevent=true/abtest=true is appended to that.
        var path = "/zhongdou4android/${MGInfo.getSource(this)}/${MGInfo.getVersionCode()}"
        if (HybridConfig.isPEventEnabled()) {
            path += "/meili-pevent=true/abtest=true"
        }
        return path
    }

    /**
     * Handles the pEventCustomTrack action. force must be a Boolean entry in the map. When url is
     * a String and force is true, the current page-out is closed, pioUrl moves to the new URL and
     * a fresh page-in is sent. cnt and abtestList then go to trackPageEvent with the same force
     * flag, which lets a forced call pass the once-only guard.
     */
    @Suppress("UNCHECKED_CAST")
    private fun trackCustomEvent(params: Map<String, Any?>) {
        val force = params["force"] as Boolean
        params["url"]?.let { urlValue ->
            if (urlValue is String) {
                val urlStr = params["url"] as String
                if (force) {
                    firePageOut(pioUrl, null)
                    pioUrl = urlStr
                    firePageIn(pioUrl, null, true)
                }
                val cnt = params["cnt"] as String
                val abtestList = params["abtestList"] as ArrayList<String>
                trackPageEvent(cnt, abtestList, urlStr, force)
            }
        }
    }

    /**
     * 统一处理上报逻辑
     * @param pReact 必须以am1.开头,e.g. am1.goodshow,如果传入的是爱蜜抓取的page格式(a,b,c,at)，会自动将首位拼写转换成am1
     */
    fun trackPageEvent(
        pReact: String?,
        abtestList: List<String>? = null,
        urlParam: String? = null,
        force: Boolean = false
    ) {
        // A null page code tracks nothing. With page events on, only the first call or a forced
        // call gets past this point, and that call sets peventDone.
        pReact ?: return
        if (HybridConfig.isPEventEnabled()) {
            if (peventDone && !force) return
            peventDone = true
        }
        // Without the inner web view there is no URL to report, so nothing is tracked.
        if (webView?.appView == null) return

        // An explicit URL parameter is used before the web view's own URL. A URL that does not
        // start with http, such as a local bundle page, is reported as the bundle's http URL
        // instead.
        var currentUrl: String? = urlParam ?: webView.appView.url
        if (currentUrl != null && !currentUrl.startsWith("http")) {
            currentUrl = BundleUrl.getHttpUrl()
        }

        // Pages opened through __toUrl carry __outPage=1, which resolveUrlFromIntent adds. That
        // marker is passed on as an element of the page view.
        var elements: MutableMap<String, Any>? = null
        if (currentUrl?.contains("__outPage=1") == true) {
            elements = HashMap()
            elements["__outPage"] = "1"
        }

        // The first word and its dot are replaced with am1. Example: goods.show becomes
        // am1.goods.show? No: replaceFirst matches the first word-and-dot, so goods.show becomes
        // am1.show, and a.b.c becomes am1.b.c.
        var pReactValue = pReact
        if (!pReactValue.startsWith("am1.")) {
            pReactValue = pReactValue.replaceFirst("\\w+\\.".toRegex(), "am1.")
        }

        // Experiment modes for the listed keys are appended to the reported URL and dispatched to
        // the page as an hdp_abtest document event carrying them as JSON. When no modes come back,
        // the same event still fires, with an empty object as its data.
        if (abtestList?.isNotEmpty() == true) {
            val fetchModes = LibraExperimentFetcher.fetchModes(abtestList)
            if (fetchModes?.isNotEmpty() == true) {
                currentUrl = LibraUrlUtils.appendExperiments(currentUrl, fetchModes)
                val json = Gson().toJson(fetchModes)
                val js = String.format("javascript:(function(){var event=document.createEvent('Events');event.initEvent('hdp_abtest',false,false);event['data']=%s;document.dispatchEvent(event)})();", json)
                webView.appView.loadUrl(js)
            } else {
                val js = String.format("javascript:(function(){var event=document.createEvent('Events');event.initEvent('hdp_abtest',false,false);event['data']=%s;document.dispatchEvent(event)})();", "{}")
                webView.appView.loadUrl(js)
            }
        }

        // When the web view can go forward, this view is treated as a return to a page tracked
        // earlier. The stored PageState for the URL restores the refer URL, the tracker pages and
        // the path, and the page view is sent again with its old log id. The method then returns
        // without a new trackEvent, and a URL with no stored state sends nothing. Any exception
        // raised here falls through to normal tracking below.
        try {
            if ((webView.appView.view as MITWebView).webView.canGoForward()) {
                val state = if (currentUrl != null) pageInfos[currentUrl] else null
                if (state != null) {
                    setUrl(currentUrl)
                    setReferUrl(state.getPageLogId())
                    tracker.restore(currentUrl, pReactValue, state.getReferPage(), state.getCurrentPage())
                    getAnalytics().recordPath(currentUrl, state.getPageLogId(), null)
                    if (elements == null) {
                        elements = HashMap()
                    }
                    elements["_pagelogid"] = getPageParams()
                    EventTracker.getInstance().trackPageView(currentUrl, state.getPageLogId(), elements)
                }
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The first page view is tied to the referrer path; every later one is tied to the
        // current-url path.
        if (useReferUrl) {
            trackEvent(
                currentUrl,
                PathStatisticsManager.getInstance().getPathFor("referUrl"),
                elements,
                pReactValue
            )
            useReferUrl = false
        } else {
            trackEvent(
                currentUrl,
                PathStatisticsManager.getInstance().getPathFor("current_url"),
                elements,
                pReactValue
            )
        }
        // The state saved here is what the go-forward branch above reads back when this URL is
        // revisited.
        pageInfos[currentUrl!!] = PageState(getReferUrl(), tracker.referrer, tracker.channel)
    }

    /**
     * Initialises app services, takes the tab-bar map from the extras, resolves and checks the
     * URL, then builds the container. A URL rejected by WhitelistManager shows the error view and
     * logs the failure instead of loading. An empty URL skips both steps and leaves the body
     * empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.initialize(getApplication())
        BaseApi.setAppContext(getApplication())
        HoustonCenter.setup()
        val bundleExtra = intent.extras
        if (bundleExtra != null) {
            // A serialized map under the key map is copied into tabBarItemsMap of the base
            // activity when it carries a non-null map.
            val serilizableMap = bundleExtra.get("map") as SerilizableMap?
            if (serilizableMap?.map != null) {
                tabBarItemsMap = serilizableMap.map
            }
        }
        setTitleBarVisible(false)
        val webViewController = MGWebViewController.getInstance(this)
        webViewController.setEnableX5(true)
        savedState = savedInstanceState
        // A null URL ends onCreate at this point, so the activity is never added to the instance
        // list.
        if (!resolveUrlFromIntent()) return
        if (url != null && url != "") {
            if (!WhitelistManager().isUrlAllowed(url)) {
                showErrorView(this, bodyContainer)
                setTitle("加载失败")
                HDPEagleMonitor.getInstance(applicationContext).logError(url, "WhiteListCheck", "white list check fail")
                val logData = HashMap<String, Any>()
                logData["url"] = url!!
                EventCollectionManager.getInstance().logEventWithParams("021000006", logData)
            } else {
                try {
                    // An x_indexalpha value of 1 or true makes the page load almost invisibly, at
                    // alpha 0.01. It becomes visible when the page reports showIndexAlphaPage or
                    // pageError. A URL that fails to parse leaves the mode off.
                    val xIndexAlpha = Uri.parse(url).getQueryParameter("x_indexalpha")
                    if (TextUtils.equals(xIndexAlpha, "1") || TextUtils.equals(xIndexAlpha, "true")) {
                        indexAlphaMode = true
                        rootLayout.alpha = 0.01f
                    }
                } catch (_: Exception) {
                }
                initWebContainer(savedInstanceState)
            }
        }
        // Registration under the instance cap happens after a short delay. registerInstance skips
        // it if the activity is finishing or destroyed by then.
        Handler(mainLooper).postDelayed({
            registerInstance(this@WebViewActivity)
        }, 533L)
    }

    /**
     * Fills url first from the url query parameter of the intent data, then from the url extra. An
     * intent without data falls back to the built-in home page. Returns false only when no URL was
     * found at all.
     */
    fun resolveUrlFromIntent(): Boolean {
        val data = intent.data
        if (data != null) {
            url = data.getQueryParameter("url")
            // When both __toUrl and url are given, __toUrl is opened first and url is marked with
            // __outPage. Example: a url with query a=1 ends in a=1&__outPage=1, while one without
            // a query gets ?__outPage=1.
            val toUrl = data.getQueryParameter("__toUrl")
            if (!TextUtils.isEmpty(toUrl) && !TextUtils.isEmpty(url)) {
                UriNavigator.openUri(this, toUrl!!)
                url = if (url!!.contains("?")) "$url&__outPage=1" else "$url?__outPage=1"
            }
            if (TextUtils.isEmpty(url)) {
                if (intent.extras != null) {
                    url = intent.extras!!.getString("url")
                }
            }
        } else {
            url = intent.extras?.getString("url")
                ?: "https://h5.app.example/home/index.html"
        }
        return url != null
    }

    /**
     * Builds the container and starts the navigation-config fetch. Timing and memory captured on
     * entry are reported from the async creation callback, once the root view is attached.
     */
    private fun initWebContainer(bundle: Bundle?) {
        val createTime = System.currentTimeMillis()
        val currentUsedMemoryCreat = WebStatistics.currentUsedMemory(this)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val navigationConfigJson = HybridConfig.getNavbarUrl()
        initInjectJsConfigs()
        if (!TextUtils.isEmpty(navigationConfigJson)) {
            val config: NavigationConfig = gson.fromJson(navigationConfigJson, object : TypeToken<NavigationConfig>() {}.type)
            // The search-bar fetch runs only for URLs that pass the config's black and white
            // regexes. Otherwise the bar is marked ready with no config, so initNavigationBar
            // later applies the URL unchanged.
            if (isUrlAllowed(url, config.blackRegURL, config.whiteRegURL)) {
                fetchSearchConfig("100154", url, object : NavigationConfigCallback {
                    override fun onNavigationBarConfig(config: NavigationBarConfig?) {
                        // If the page already asked for initNavigationBar, the activity URL is
                        // reapplied with the search parameters; a null config first restores the
                        // title held back while waiting. Otherwise the result is stored for
                        // setupNavigationBar to use later.
                        if (navBarRequested) {
                            if (config == null) setTitle(pendingTitle)
                            applyNavUrl(appendNavParams(url, config))
                        } else {
                            navBarReady = true
                            navBarConfig = config
                        }
                    }

                    // On error, the bar is marked ready with no config, so later initNavigationBar
                    // calls proceed without search parameters.
                    override fun onNavigationError(msg: String) {
                        navBarConfig = null
                        navBarReady = true
                    }
                })
            } else {
                navBarReady = true
                navBarConfig = null
            }
        } else {
            navBarReady = true
            navBarConfig = null
        }
        try {
            // Shortcut URLs are replaced by their mapped page. Any other URL is kept, because
            // ensureHashPrefix returns null for it.
            url = ensureHashPrefix(url) ?: url
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // In index-alpha mode the progress bar stays hidden along with the page.
            if (!indexAlphaMode) {
                performAction("showProgressbar", null)
            }
            webView = XCoreContainerController(
                this as Activity,
                url,
                removeLeftExtraView(),
                cookieProvider,
                this as MeiliWebContainerInterface
            )
            val xCoreAppController = XCoreAppController.getInstance(applicationContext)
            var localResolver: XCoreLocalResolver? = null
            // URLs carrying the XCore marker get a local resolver, which is asked to resolve the
            // local page for this URL before the container is created.
            if (xCoreAppController != null && xCoreAppController.urlContainXcoreSymbol(url)) {
                localResolver = XCoreLocalResolver()
                localResolver.resolveLocalPage(applicationContext, url!!)
            }
            // Runs when async creation completes. A null root view means nothing is attached or
            // loaded.
            webView.onCreateAsync(bundle, localResolver) {
                if (webView.webRootView != null) {
                    // With a background image, the inner view is drawn in software with a
                    // transparent background (colour 0), so the root layout's image shows through.
                    if (hasBackgroundImage) {
                        val innerWebView = (webView.appView.view as MITWebView).webView
                        if (innerWebView is X5WebView) {
                            innerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            innerWebView.setBackgroundColor(0)
                        } else if (innerWebView is AndroidWebView) {
                            innerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            innerWebView.setBackgroundColor(0)
                        }
                    }
                    bodyContainer.addView(webView.webRootView)
                    // When this flag is on, pages loaded from file URLs lose access to other file
                    // URLs and to all other origins.
                    if (HybridConfig.isFileAccessEnabled()) {
                        val innerWebView = webView.appView.view as MITWebView
                        if (innerWebView.webSettings != null) {
                            innerWebView.webSettings.setAllowFileAccessFromFileURLs(false)
                            innerWebView.webSettings.setAllowUniversalAccessFromFileURLs(false)
                        }
                    }
                    // Downloads are handed to whichever app handles ACTION_VIEW for the download
                    // URL, and leave the page itself unchanged.
                    webView.setDownloadListener(DownloadListener { url, _, _, _, _ ->
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)

                    })
                    webView.showWebPage(url, false, true, null)
                    // The class name of the inner view identifies the core, which is one of XCore,
                    // X5 or the system view. It is used for the page params and the statistics
                    // keys.
                    val coreName = (webView.appView.view as MITWebView).webView.javaClass.toString()
                    putPageCoreInfo(webView, coreName)
                    val createEnd = System.currentTimeMillis()
                    WebStatistics.collectWebContainerTime(coreName + "_webContainerOnCreate", createEnd - createTime)
                    val onCreate = WebStatistics.currentUsedMemory(this)
                    WebStatistics.collectInstanceWebContainerMemory(coreName, currentUsedMemoryCreat, onCreate)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            HDPEagleMonitor.getInstance(applicationContext).logError(url, "InitError", e.message)
            val logData = HashMap<String, Any>()
            if (url != null) {
                logData["url"] = url!!
            }
            logData["msg"] = e.message ?: ""
            EventCollectionManager.getInstance().logEventWithParams("021000004", logData)
            return
        }

        // The bundle update is told not to send requests when HTTP DNS is disabled, and is then
        // started.
        HDPBundle.getInstance(this).setDisableRequest(!HybridConfig.isHttpDnsEnabled())
        HDPBundle.getInstance(this).updateBundle()

        // A back tap tells the page through a leftButton document event and then finishes the
        // activity. The button is hidden right after this, so the handler runs only if the button
        // is shown again later.
        backButton.setOnClickListener {
            if (webView != null) {
                webView.fireDocumentEvent("leftButton")
                finish()
            }
        }
        backButton.visibility = View.GONE
        hideTitleDivider()
        (titleLayout.layoutParams as RelativeLayout.LayoutParams).bottomMargin = 0
    }

    /**
     * Creates the overlay on first use and makes it visible, then sets the failure title. Repeated
     * calls reuse the same view.
     */
    private fun showErrorView(activity: Activity, bodyContainer: ViewGroup) {
        if (errorView == null) {
            errorView = activity.layoutInflater.inflate(R.layout.web_error_view, null)
            errorView?.setOnClickListener {
                hideErrorView()
                // Retrying hides the overlay and reloads the page URL in the existing container.
                webView?.loadUrl(url)
            }
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            bodyContainer.addView(errorView, layoutParams)
        }
        if (errorView != null) {
            errorView!!.visibility = View.VISIBLE
        }
        setTitle("加载失败")
    }

    private fun hideErrorView() {
        if (errorView == null) return
        if (errorView!!.visibility == View.VISIBLE) {
            errorView!!.visibility = View.GONE
        }
    }

    /**
     * When an active PIO page is left, marks that page-in must be resent on resume, then sends
     * page-out.
     */
    override fun onPause() {
        super.onPause()
        webView?.onPause()
        if (!TextUtils.isEmpty(pioUrl) && pageActive) {
            resumeTracked = false
        }
        firePageOut(pioUrl, null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        webView?.onNewIntent(intent)
    }

    /**
     * Resumes the container and tells the component manager which URL is current. It then rebuilds
     * a released container or resends page-in, and republishes the page params.
     */
    override fun onResume() {
        super.onResume()
        if (webView != null) {
            webView.onResume()
            if (webView.appView != null) {
                val manager = WebComponentManager.getInstance(getApplicationContext(), false)
                manager.setCurrentUrl(webView.appView.url)
            }
        }
        // A container released by registerInstance is rebuilt here, and page-in is not resent on
        // that path.
        if (pendingRecreate) {
            reloadWebContainer()
        }
        if (!resumeTracked && !pendingRecreate) {
            firePageIn(pioUrl, null, false)
        }
        if (webEventListener != null && pageParams.isNotEmpty()) {
            webEventListener!!.onPageParamsUpdated(pageParams)
        }
    }

    /**
     * Leaves the instance list first, so the cap no longer counts or releases this activity.
     * Errors during teardown are printed, and super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            instances.remove(this)
            webView?.unregisterForContextMenu(this as Activity)
            bodyContainer.removeAllViews()
            webView?.onDestroy()
        } catch (th: Throwable) {
            th.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            webView?.onActivityResult(requestCode, resultCode, data)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        webView?.onCreateOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        webView?.onPrepareOptionsMenu(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        webView?.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        webView?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Otto subscriber for bus intents. Login success resyncs cookies and reloads the page, and the
     * register and remove actions manage registeredEvents. Any other action is delivered only if
     * it is registered, and delivery removes the registration, so the page must register again to
     * receive the next one.
     */
    @Subscribe
    fun onEvent(intent: Intent?) {
        if (intent == null || TextUtils.isEmpty(intent.action)) return

        when {
            intent.action == "event_login_success" -> {
                if (webView != null) {
                    webView.syncCookie()
                    webView.reload()
                }
            }
            intent.action == "event_register_web_event" -> {
                // Re-registering a name moves it to the end of the list rather than adding a
                // duplicate.
                if (registeredEvents == null) {
                    registeredEvents = ArrayList()
                }
                if (registeredEvents!!.contains(intent.getStringExtra("key_web_event_name"))) {
                    registeredEvents!!.remove(intent.getStringExtra("key_web_event_name"))
                }
                registeredEvents!!.add(intent.getStringExtra("key_web_event_name")!!)
            }
            intent.action == "event_remove_web_event" -> {
                if (registeredEvents != null && registeredEvents!!.contains(intent.getStringExtra("key_web_event_name"))) {
                    registeredEvents!!.remove(intent.getStringExtra("key_web_event_name"))
                }
            }
            registeredEvents != null -> {
                if (registeredEvents!!.contains(intent.action)) {
                    val action = intent.action!!
                    registeredEvents!!.remove(action)
                    // Share, remind and remind-cancel events are handled natively and return
                    // without reaching the page. Share needs a componentId other than 0 in its
                    // JSON; JSON that fails to parse is printed and dropped.
                    if (intent.action == SHARE_COMPONENT && intent.hasExtra("event_from_web_prefix" + SHARE_COMPONENT)) {
                        try {
                            val jsonString = intent.getStringExtra("event_from_web_prefix" + SHARE_COMPONENT)
                            val componentId = JSONObject(jsonString).getInt("componentId")
                            if (componentId != 0) {
                                val helper = SharePopupHelper()
                                helper.showPopup(this, jsonString, componentId, window.decorView, MGInitConfig.getInstance().share)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return
                    }
                    if (intent.action == REMIND_COMPONENT) {
                        try {
                            val remindJson = intent.getStringExtra("event_from_web_prefix" + REMIND_COMPONENT)
                            // Remind payloads go to the profile service, looked up by its service
                            // name.
                            val profileService = ServiceLocator.getService(IProfileService::class.java, "mgj_com_service_profile")
                            profileService.showRemind(remindJson)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return
                    }
                    if (intent.action == REMIND_CANCEL_COMPONENT) {
                        try {
                            val remindJson = intent.getStringExtra("event_from_web_prefix" + REMIND_CANCEL_COMPONENT)
                            val profileService = ServiceLocator.getService(IProfileService::class.java, "mgj_com_service_profile")
                            profileService.cancelRemind(remindJson)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return
                    }
                    // The page receives the prefixed extra as it is when present, otherwise all
                    // extras converted to a JSON object, otherwise an empty object.
                    var contentJson = "{}"
                    if (intent.hasExtra("event_from_web_prefix" + action)) {
                        contentJson = intent.getStringExtra("event_from_web_prefix" + action)!!
                    } else if (intent.extras != null && !intent.extras!!.isEmpty) {
                        contentJson = bundleToJson(intent.extras)
                    }
                    if (webView != null) {
                        webView.fireDocumentEvent(action, contentJson)
                    }
                }
            }
        }
    }

    /**
     * Copies every bundle entry into a JSONObject and skips any key whose value JSONObject
     * rejects. A null or empty bundle gives an empty string, not an empty object.
     */
    private fun bundleToJson(inputBundle: Bundle?): String {
        if (inputBundle == null || inputBundle.isEmpty) return ""
        val jsonObject = JSONObject()
        for (key in inputBundle.keySet()) {
            try {
                jsonObject.put(key, inputBundle.get(key))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return jsonObject.toString()
    }

    /**
     * Rounds half up. Example: density 1.5 and 3 dp give 4.5 + 0.5 = 5.0, which is 5 px; density
     * 2.0 and 10 dp give 20.5, which truncates to 20.
     */
    override fun dpToPx(dp: Int): Int {
        return (resources.displayMetrics.density * dp + 0.5).toInt()
    }

    // Maps mgjweb:// shortcuts to their page URLs, keeping the query part.
    private fun ensureHashPrefix(inputUrl: String?): String? {
        if (inputUrl == null) return null
        val urlMap = HashMap<String, String>()
        urlMap["mgjweb://tradebacklist"] = "http://www.shop.example/hybrid/mini_hy/pages/tradeback/service_center"
        urlMap["mgjweb://settings_stat"] = "http://www.shop.example/hybrid/mini_hy/pages/settings/stat"
        urlMap["mgjweb://order_logistics"] = "http://www.shop.example/hybrid/mini_hy/pages/order/logistics"
        urlMap["mgjweb://daren_group"] = "http://www.shop.example/hybrid/mini_hy/pages/daren/groupv4"
        urlMap["mgjweb://daren_topicgroup"] = "http://www.shop.example/hybrid/mini_hy/pages/daren/topic"
        urlMap["mgjweb://tradebackmoney"] = "http://m.shop.example/trade/refund/seller/detail"
        urlMap["mgjweb://tradebackrefund"] = "http://m.shop.example/trade/refund/seller/detail"
        urlMap["mgjweb://tradebackrights"] = "http://www.shop.example/hybrid/mini_hy/pages/tradeback/rights"
        urlMap["mgjweb://testindex"] = "http://www.shop.example/hybrid/mini_hy/pages/index"
        urlMap["mgjweb://member"] = "http://www.shop.example/memberkir/home"
        urlMap["mgjweb://memberlevel"] = "http://www.shop.example/hybrid/mini_hy/pages/member/level"
        urlMap["mgjweb://membereffect"] = "http://www.shop.example/hybrid/mini_hy/pages/member/effect"
        urlMap["mgjweb://membermyfreeuse"] = "http://www.shop.example/hybrid/mini_hy/pages/member/my_freeuse"
        urlMap["mgjweb://membertree"] = "http://www.shop.example/hybrid/mini_hy/pages/member/tree"
        urlMap["mgjweb://membertask"] = "http://www.shop.example/hybrid/mini_hy/pages/member/task"
        urlMap["mgjweb://levelprivilege"] = "http://www.shop.example/hybrid/mini_hy/pages/member/priv"
        urlMap["mgjweb://effectprivilege"] = "http://www.shop.example/hybrid/mini_hy/pages/member/eff_priv"
        urlMap["mgjweb://dareneffect"] = "http://www.shop.example/hybrid/mini_hy/pages/member/daren_effect"
        urlMap["mgjweb://darenprivilege"] = "http://www.shop.example/hybrid/mini_hy/pages/member/daren_priv"
        urlMap["mgjweb://point"] = "http://www.shop.example/hybrid/mini_hy/pages/member/point"
        urlMap["mgjweb://memberupgrade"] = "http://www.shop.example/hybrid/mini_hy/pages/member/upgrade"
        urlMap["mgjweb://darenapply"] = "http://www.shop.example/hybrid/mini_hy/pages/member/daren_apply"
        urlMap["mgjweb://globebuyer"] = "http://www.shop.example/hybrid/mini_hy/pages/globebuy/buyer"
        // Splits on a question mark, with or without a slash before it, and on a trailing slash.
        // Example: the member shortcut followed by ?a=1 splits into the shortcut and a=1, giving
        // the mapped page plus ?a=1. The point shortcut with a trailing slash leaves one part
        // after the empty tail is dropped, giving the bare mapped page.
        val parts = inputUrl.split("(/?\\?)|(/$)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val key = urlMap[parts[0]]
        if (key != null) {
            return if (parts.size > 1) key + "?" + parts[1] else key
        }
        return null
    }

    /**
     * Every title change rebinds the title tap. The tap fires titleViewClicked to the page when a
     * web view exists.
     */
    override fun setTitle(title: String?) {
        super.setTitle(title)
        titleText.setOnClickListener {
            if (webView != null && webView.appView != null) {
                webView.fireDocumentEvent("titleViewClicked")
            }
        }
    }

    /**
     * Adds the navigation-bar parameters from config to the URL and leaves the URL unchanged when
     * there is no config.
     */
    fun appendNavParams(inputUrl: String?, config: NavigationBarConfig?): String? {
        val uri = Uri.parse(inputUrl)
        if (config != null) {
            val xFullscreen = uri.getQueryParameter("x_fullscreen")
            val xNavBgColor = uri.getQueryParameter("x_navbgcolor")
            val xSearchBar = uri.getQueryParameter("x_searchbar")
            val xSearchHint = uri.getQueryParameter("x_search_hint")
            val xSearchColor = uri.getQueryParameter("x_search_color")
            val xSearchTitle = uri.getQueryParameter("x_search_title")
            val params = HashMap<String, String?>()
            // Fullscreen is added only when the URL lacks x_fullscreen and the config says true.
            // In that case the nav background alpha defaults to 0 unless the URL sets
            // x_navbgalpha.
            if (xFullscreen == null && config.x_fullscreen != null && config.x_fullscreen == "true") {
                params["x_fullscreen"] = config.x_fullscreen
                if (uri.getQueryParameter("x_navbgalpha") == null) {
                    params["x_navbgalpha"] = "0"
                }
            }
            // Each search-bar value from the config is added only when the URL does not already
            // carry it, so parameters in the URL win.
            if (xNavBgColor == null) params["x_navbgcolor"] = config.x_navbgcolor
            if (xSearchBar == null) params["x_searchbar"] = config.x_searchbar
            if (xSearchHint == null) params["x_search_hint"] = config.x_search_hint
            if (xSearchTitle == null) params["x_search_title"] = config.x_search_title
            if (xSearchColor == null) params["x_search_color"] = config.x_search_color
            return ParamsUtils.appendParams(applicationContext, inputUrl, params)
        }
        return inputUrl
    }

    /**
     * With logging enabled, a volume key opens the monitor viewer. Otherwise, when the core hint
     * is on, it shows which web core is in use. The key is always passed on to the base class as
     * well.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (LogUtils.enabled) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                startActivity(Intent(this, HDPEagleViewerAct::class.java))
            }
        } else if (HDPEagleMonitor.sEnableCoreHint) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                val innerView = (webView.appView.view as MITWebView).webView as View
                val coreName = innerView.javaClass.name
                when {
                    coreName.contains("XCoreWebView") -> MessageHandler.makeToast(this, "XCore 内核", Toast.LENGTH_SHORT).show()
                    innerView is X5WebView -> MessageHandler.makeToast(this, "X5 内核", Toast.LENGTH_SHORT).show()
                    else -> MessageHandler.makeToast(this, "AndroidWebView 内核", Toast.LENGTH_SHORT).show()
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Sends page-in for a non-empty URL and marks the page active. isNew is passed to sendEvent;
     * pageInEvent4PIO passes false when the web view can go forward.
     */
    fun firePageIn(pageUrl: String?, elements: Map<String, Any?>?, isNew: Boolean) {
        if (!TextUtils.isEmpty(pageUrl)) {
            sendEvent(pageUrl!!, elements, isNew)
            pageActive = true
        }
    }

    /**
     * Page-out is sent only for a page that is currently active, and then the flag clears.
     * Repeated calls from onPause and pageOutEvent4PIO therefore report once.
     */
    fun firePageOut(pageUrl: String?, elements: Map<String, Any?>?) {
        if (!TextUtils.isEmpty(pageUrl) && pageActive) {
            sendEventSimple(pageUrl!!, elements)
            pageActive = false
        }
    }

    // The page this screen opened, as the AppMate pages ask for it.
    fun getCurrentUrl(): String? = url

    override fun getCordovaController(): CordovaController {
        return webView
    }

    /**
     * Dispatcher for named commands from the page, matched without regard to case. Branches that
     * handle an action return directly. Unmatched actions, and the console and injection branches
     * that fall through, end at the final return true. Callbacks receive success, or a failure
     * message where a branch reports one.
     */
    override fun performAction(action: String, callback: MeiliWebContainerInterface.ActionCallback?, vararg args: String?): Boolean {
        if (TextUtils.isEmpty(action)) {
            callback?.onActionFail("", "action name is empty")
            return false
        }
        if (action.equals("recordPageStartedInfo", ignoreCase = true)) {
            startMemory = WebStatistics.currentUsedMemory(this)
            startTime = System.currentTimeMillis()
            pendingLoadStats = true
            return true
        }
        // Before pageFinish, a second argument of default does not override a title already
        // showing. After pageFinish, the first setTitle clears that flag and applies. If the
        // navigation bar is not ready yet, the title is held in pendingTitle instead.
        if (action.equals("setTitle", ignoreCase = true) && args.isNotEmpty()) {
            val title = args[0]
            if (!pageFinished) {
                if (args.size >= 2 && "default".equals(args[1], ignoreCase = true)) {
                    if (!TextUtils.isEmpty(titleText.text)) return true
                }
            } else {
                pageFinished = false
            }
            if (title != null) {
                if (navBarReady) {
                    setTitle(args[0])
                    callback?.onActionSuccess(action)
                } else {
                    pendingTitle = args[0]
                }
            }
            return true
        }
        // setTitleNeeded never replaces a title set from navTitle, and never replaces the failure
        // title.
        if (action.equals("setTitleNeeded", ignoreCase = true) && args.isNotEmpty()) {
            val title = args[0]
            if (title != null) {
                if (!TextUtils.isEmpty(navTitle)) return true
                if (!TextUtils.equals(titleText.text, "加载失败")) setTitle(title)
                callback?.onActionSuccess(action)
            }
            return true
        }
        // In index-alpha mode both progress actions fall through to the final return true without
        // touching the bar.
        if (action.equals("hideProgressbar", ignoreCase = true) && !indexAlphaMode) {
            hideProgress()
            callback?.onActionSuccess(action)
            return true
        }
        if (action.equals("showProgressbar", ignoreCase = true) && !indexAlphaMode) {
            showProgress()
            callback?.onActionSuccess(action)
            return true
        }
        if (action.equals("hideRightBtn", ignoreCase = true)) {
            rightButton.visibility = View.GONE
            callback?.onActionSuccess(action)
            return true
        }
        // Returns the result of setupNavigationBar, which defers the work until the navigation
        // config is ready.
        if (action.equals("initNavigationBar", ignoreCase = true)) {
            if (args.isNotEmpty()) {
                val result = setupNavigationBar(args[0])
                callback?.let {
                    if (result) it.onActionSuccess(action) else it.onActionFail(action, "设置导航栏失败")
                }
                return result
            } else {
                callback?.onActionFail(action, "args is null")
                return false
            }
        }
        if (action.equals("initTabBar", ignoreCase = true)) {
            return if (args.isNotEmpty()) {
                val result = setupTabBar(args[0])
                callback?.let {
                    if (result) it.onActionSuccess(action) else it.onActionFail(action, "设置TabBar失败")
                }
                result
            } else {
                callback?.onActionFail(action, "args is null")
                false
            }
        }
        // Without an argument, this branch reports failure through the callback but still falls
        // through and returns true at the end.
        if (action.equals("collectTimeAndMemory", ignoreCase = true)) {
            if (args.isNotEmpty()) {
                val result = collectLoadMetrics(args[0])
                callback?.let {
                    if (result) it.onActionSuccess(action) else it.onActionFail(action, "出现异常")
                }
                return result
            } else {
                callback?.onActionFail(action, "args is null")
            }
        }
        // Plain page tracking, with no experiments and no forced flag.
        if (action.equals("pEventTrack", ignoreCase = true)) {
            return if (args.isNotEmpty()) {
                trackPageEvent(args[0], null, null, false)
                callback?.onActionSuccess(action)
                true
            } else false
        }
        if (action.equals("setNavTitleColor", ignoreCase = true)) {
            return if (args.isNotEmpty()) {
                setTitleTextColor(args[0])
                callback?.onActionSuccess(action)
                true
            } else false
        }
        if (action.equals("setNavRightTitleText", ignoreCase = true)) {
            return if (args.isNotEmpty()) {
                setRightText(args[0])
                callback?.onActionSuccess(action)
                true
            } else false
        }
        if (action.equals("setNavRightTitleColor", ignoreCase = true)) {
            return if (args.isNotEmpty()) {
                setRightTextColor(args[0])
                callback?.onActionSuccess(action)
                true
            } else false
        }
        if (action.equals("showCart", ignoreCase = true)) {
            setCartRightButton()
            callback?.onActionSuccess(action)
            return true
        }
        if (action.equals("addNew4Cart", ignoreCase = true)) {
            refreshCartBadge()
            callback?.onActionSuccess(action)
            return true
        }
        if (action.equals("showBackHomeButton", ignoreCase = true)) {
            addLeftExtraView()
            callback?.onActionSuccess(action)
            return true
        }
        if (action.equals("setNavRightBtnCustomIcon", ignoreCase = true)) {
            return if (args.isNotEmpty()) {
                setRightImageUrl(args[0])
                callback?.onActionSuccess(action)
                true
            } else {
                callback?.onActionFail(action, "args is null")
                false
            }
        }
        if (action.equals("setNavRightBtnIcon", ignoreCase = true)) {
            return if (args.isNotEmpty()) {
                setRightIconByName(args[0])
                callback?.onActionSuccess(action)
                true
            } else {
                callback?.onActionFail(action, "args is null")
                false
            }
        }
        if (action.equals("setNavBackBtnIcon", ignoreCase = true)) {
            return if (args.isNotEmpty()) {
                setBackIconByName(args[0])
                callback?.onActionSuccess(action)
                true
            } else {
                callback?.onActionFail(action, "args is null")
                false
            }
        }
        if (action.equals("setNavLyBgColor", ignoreCase = true)) {
            return if (args.isNotEmpty()) {
                setTitleBackgroundColor(args[0])
                callback?.onActionSuccess(action)
                true
            } else {
                callback?.onActionFail(action, "args is null")
                false
            }
        }
        if (action.equals("setNavLyBgAlpha", ignoreCase = true)) {
            return if (args.isNotEmpty()) {
                setTitleAlpha(args[0])
                callback?.onActionSuccess(action)
                true
            } else {
                callback?.onActionFail(action, "args is null")
                false
            }
        }
        // showHidePage and showErrorPage both return false. showErrorPage also clears the prepared
        // injection scripts and rearms initInjectjs, so a reloaded page builds them again.
        if (action.equals("showHidePage", ignoreCase = true)) {
            hideErrorView()
            return false
        }
        if (action.equals("showErrorPage", ignoreCase = true)) {
            resetInjectState()
            initJsInjected = false
            showErrorView(this, bodyContainer)
            return false
        }
        // When the web view can go forward, the page-in is sent as a return visit (isNew false);
        // otherwise it is sent as a new one.
        if (action.equals("pageInEvent4PIO", ignoreCase = true)) {
            if (webView != null && webView.appView != null) {
                if ((webView.appView.view as MITWebView).canGoForward()) {
                    firePageIn(pioUrl, null, false)
                } else {
                    firePageIn(pioUrl, null, true)
                }
                return true
            }
            return false
        }
        if (action.equals("pageOutEvent4PIO", ignoreCase = true)) {
            if (pioUrl != null) firePageOut(pioUrl, null)
            return true
        }
        if (action.equals("setPIOUrl", ignoreCase = true)) {
            if (args.isNotEmpty()) pioUrl = args[0]
            return true
        }
        if (action.equals("pageFinish", ignoreCase = true)) {
            pageFinished = true
            return true
        }
        // pageError and showIndexAlphaPage both end index-alpha mode. Each restores full opacity
        // and posts an intent carrying the URL on the event bus, with a fail action for pageError
        // and a success action for showIndexAlphaPage. Either one runs once, because the flag
        // clears.
        if (action.equals("pageError", ignoreCase = true)) {
            if (indexAlphaMode) {
                indexAlphaMode = false
                rootLayout.alpha = 1f
                val intent = Intent()
                intent.action = "MGJWebXAlphaFailNotification"
                intent.putExtra("url", url)
                EventBusHolder.getBus().post(intent)
            }
            return true
        }
        if (action.equals("showIndexAlphaPage", ignoreCase = true)) {
            if (indexAlphaMode) {
                indexAlphaMode = false
                rootLayout.alpha = 1f
                val intent = Intent()
                intent.action = "MGJWebXAlphaSuccessNotification"
                intent.putExtra("url", url)
                EventBusHolder.getBus().post(intent)
            }
            return true
        }
        if (action.equals("replaceToXCore", ignoreCase = true)) {
            if (args[0] != null) openPage(args[0]!!)
            return true
        }
        // Drops the root background image and clears hasBackgroundImage. On API levels below
        // JELLY_BEAN nothing changes.
        if (action.equals("hidePageBackground", ignoreCase = true)) {
            if (hasBackgroundImage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootLayout.background = null
                hasBackgroundImage = false
            }
            return true
        }
        if (action.equals("addConsoleInfo2AppMate", ignoreCase = true)) {
            // Expects exactly two arguments, the second being a decimal level; otherwise the
            // action falls through to return true.
            if (2 == args.size && appMateListener != null) {
                appMateListener!!.onConsoleInfo(args[0], Integer.parseInt(args[1]))
            }
        }
        // Injection lifecycle: initInjectjs builds the scripts once per page from the URL in
        // args[0], and execInjectJSOnPageLoading runs the load-start script once.
        // execInjectJSOnPageFinish runs the load-start script first if it has not run, but only
        // when there is a finish script, then runs the finish script. It always rearms
        // initInjectjs for the next page.
        if (action.equals("initInjectjs", ignoreCase = true)) {
            val initUrl = args[0]
            if (initUrl != null) {
                Log.d(TAG, "performAction: in init page inject js")
                if (!initJsInjected) {
                    initJsInjected = true
                    injectCustomJs(initUrl)
                }
            }
        }
        if (action.equals("execInjectJSOnPageLoading", ignoreCase = true) && !TextUtils.isEmpty(onLoadJs) && !injectedOnLoad) {
            Log.d(TAG, "performAction: in inject on load js")
            injectedOnLoad = true
            evaluateJs(onLoadJs)
        }
        if (action.equals("execInjectJSOnPageFinish", ignoreCase = true)) {
            if (!TextUtils.isEmpty(onFinishJs)) {
                if (!injectedOnLoad) {
                    Log.d(TAG, "performAction: in inject on start js at finish")
                    injectedOnLoad = true
                    evaluateJs(onLoadJs)
                }
                Log.d(TAG, "performAction: in inject on finish js")
                evaluateJs(onFinishJs)
            }
            initJsInjected = false
        }
        return true
    }

    /**
     * Dispatcher for commands that carry a structured object instead of strings. Unrecognised
     * actions, and pEventTrackIframe, end at return true.
     */
    @Suppress("UNCHECKED_CAST")
    override fun performActionWithObject(action: String, callback: MeiliWebContainerInterface.ActionCallback?, obj: Any?): Boolean {
        if (TextUtils.isEmpty(action)) {
            callback?.onActionFail("", "action name is empty")
            return false
        }
        if (action.equals("setNavigationBarRightIcons", ignoreCase = true) && obj != null) {
            return try {
                setRightItems(obj as List<Map<String, Any>>)
                callback?.onActionSuccess(action)
                true
            } catch (_: Exception) {
                callback?.onActionFail(action, "Exception occurs")
                false
            }
        }
        if (action.equals("pEventTrack", ignoreCase = true)) {
            return if (obj != null) {
                // pEventTrack with an object expects the map entries h5Cnt as a String and abTest
                // as a list of strings.
                val data = obj as Map<String, Any?>
                val cnt = data["h5Cnt"] as String
                val abtest = data["abTest"] as List<String>
                trackPageEvent(cnt, abtest, null, false)
                callback?.onActionSuccess(action)
                true
            } else false
        }
        if (action.equals("pEventCustomTrack", ignoreCase = true)) {
            return if (obj != null) {
                trackCustomEvent(obj as Map<String, Any?>)
                callback?.onActionSuccess(action)
                true
            } else false
        }
        // Splits the comma list of experiment keys and drops empty trailing items. Example: k1,k2,
        // becomes k1 and k2. An empty value passes null, so no hdp_abtest event is sent.
        if (action.equals("pEventTrackIframe", ignoreCase = true) && obj != null) {
            val data = obj as HashMap<String, Any?>
            val abtest = data["abtest"] as String?
            var list: ArrayList<String>? = null
            if (!TextUtils.isEmpty(abtest)) {
                try {
                    val split = abtest!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    list = ArrayList()
                    for (item in split) {
                        list.add(item)
                    }
                } catch (_: Exception) {
                }
            }
            trackPageEvent(data["param"] as String?, list, null, false)
        }
        // Lets the page set or reset the once-only guard that trackPageEvent checks when page
        // events are enabled.
        if (action.equals("setPeventDone", ignoreCase = true)) {
            return if (obj != null) {
                peventDone = obj as Boolean
                true
            } else false
        }
        return true
    }

    /**
     * When the config is ready, the given URL is reapplied with the navigation parameters.
     * Otherwise the request is noted, and the fetch callback later applies it to the activity URL.
     * Both paths report true.
     */
    private fun setupNavigationBar(config: String?): Boolean {
        if (navBarReady) {
            applyNavUrl(appendNavParams(config, navBarConfig))
            return true
        } else {
            navBarRequested = true
            return true
        }
    }

    /**
     * Requests the paging data for pagingId and looks for an entry whose link points to the same
     * page as inputUrl. The request error's message goes to onNavigationError.
     */
    @Suppress("UNCHECKED_CAST")
    private fun fetchSearchConfig(pagingId: String, inputUrl: String?, callback: NavigationConfigCallback) {
        MceRequestClient("").getPagingMode(pagingId, null, false, "1", null, object : PagingCallback {
            override fun onResponse(response: String?, mceBasicPagingMode: MCEBasicPagingMode, mceError: MceError?) {
                if (mceError != null) {
                    callback.onNavigationError(mceError.message)
                } else {
                    val originalList = mceBasicPagingMode.originalList
                    if (originalList != null && originalList.size > 0) {
                        for (item in originalList) {
                            val mapItem = item as Map<String, Any?>
                            if (mapItem["link"] is String &&
                                mapItem["frontword"] is String &&
                                mapItem["query"] is String &&
                                mapItem["color"] is String
                            ) {
                                // Items match on scheme, host and path only, so differences in the
                                // query are ignored. The first matching item wins and supplies the
                                // title, hint and colour, with the search bar turned on.
                                val mapKey = buildPageKey(mapItem["link"] as String)
                                val configKey = buildPageKey(inputUrl)
                                if (configKey == mapKey) {
                                    val navConfig = NavigationBarConfig()
                                    navConfig.setX_search_title(mapItem["query"] as String)
                                    navConfig.setX_search_hint(mapItem["frontword"] as String)
                                    navConfig.setX_search_color(mapItem["color"] as String)
                                    navConfig.setX_searchbar("true")
                                    callback.onNavigationBarConfig(navConfig)
                                    return
                                }
                            }
                        }
                        // An empty or missing list, or a list with no matching item, reports a
                        // null config.
                        callback.onNavigationBarConfig(null)
                    } else {
                        callback.onNavigationBarConfig(null)
                    }
                }
            }
        })
    }

    /**
     * Key made of scheme, ://, host and path, so query, fragment and port do not affect
     * comparisons. A missing host appears as null in the string.
     */
    private fun buildPageKey(inputUrl: String?): String {
        val uri = Uri.parse(inputUrl)
        return uri.scheme + "://" + uri.host + uri.path
    }

    /**
     * A blacklist regex must match the whole URL to exclude it; the URL must then fully match some
     * whitelist regex. A missing whitelist excludes every URL.
     */
    private fun isUrlAllowed(inputUrl: String?, blackList: ArrayList<String>?, whiteList: ArrayList<String>?): Boolean {
        if (blackList != null) {
            for (pattern in blackList) {
                if (inputUrl!!.matches(pattern.toRegex())) return false
            }
        }
        if (whiteList != null) {
            for (pattern in whiteList) {
                if (inputUrl!!.matches(pattern.toRegex())) return true
            }
            return false
        } else {
            return false
        }
    }

    /**
     * Loads the tab bar from the configured URL with the page's data. Returns false when no URL is
     * configured or loading throws.
     */
    private fun setupTabBar(tabData: String?): Boolean {
        try {
            val tabbarUrl = HybridConfig.getTabbarUrl()
            if (!TextUtils.isEmpty(tabbarUrl)) {
                loadTabBar(tabData, tabbarUrl)
                return true
            }
        } catch (_: Exception) {
        }
        return false
    }

    /**
     * Reports memory and load time for the URL without its query, keyed by the inner core's class
     * name. Returns true for any non-empty URL, even when no sample was pending or the core could
     * not be read.
     */
    private fun collectLoadMetrics(inputUrl: String?): Boolean {
        try {
            if (inputUrl != null && inputUrl != "") {
                val segments = inputUrl.split("(/?\\?)|(/$)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Only one sample is reported per recordPageStartedInfo. Later calls clear the
                // flag again but report nothing.
                if (pendingLoadStats) {
                    val endTime = System.currentTimeMillis()
                    val finishMemory = WebStatistics.currentUsedMemory(this)
                    if (webView != null && webView.appView != null) {
                        val view = webView.appView.view
                        if (view != null && webView.appView.view is MITWebView) {
                            val innerWeb = (webView.appView.view as MITWebView).webView
                            if (innerWeb != null) {
                                val coreName = innerWeb.javaClass.toString()
                                WebStatistics.collectPageLoadMemory(segments[0], coreName, startMemory, finishMemory)
                                reportLoadTime("${coreName}_loadH5", endTime - startTime, segments[0])
                            }
                        }
                    }
                }
                pendingLoadStats = false
                return true
            }
        } catch (_: Exception) {
        }
        return false
    }

    /**
     * Sends the stat key, the elapsed milliseconds and the URL as one analytics event.
     */
    private fun reportLoadTime(statKey: String, timeMs: Long, inputUrl: String) {
        val statMap = HashMap<String, Any>()
        statMap["type"] = statKey
        statMap["time"] = timeMs
        statMap["url"] = inputUrl
        LegacyAnalytics.getInstance().trackEventWithParams("20034", statMap)
    }

    /**
     * Offers a save item only when the long-pressed element is an image, or an image inside a
     * link.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        val result = webView.hitTestResult
        if (result != null && (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            menu.add(Menu.NONE, 1, Menu.NONE, "保存图片")
        }
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    /**
     * Handles item id 1: it checks the current hit again, fetches the image by its URL and saves
     * it. An empty image URL shows a failure toast.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 1) {
            val result = webView.hitTestResult
            if (result != null && (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                val imgUrl = result.extra
                if (!TextUtils.isEmpty(imgUrl)) {
                    ImageRequestUtils.requestBitmap(this, imgUrl, object : ImageRequestUtils.LoadCallback {
                        override fun onSuccess(bitmap: Bitmap) {
                            saveBitmapWithPermission(bitmap)
                        }

                        override fun onFailed() {
                            MessageHandler.makeToast(this@WebViewActivity, R.string.web_container_save_bitmap_fail, Toast.LENGTH_SHORT).show()
                        }
                    })
                } else {
                    MessageHandler.makeToast(this, "图片保存失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Needs mounted external storage and a bitmap; otherwise it shows the failure toast. The write
     * runs only after storage permission is granted.
     */
    private fun saveBitmapWithPermission(bitmap: Bitmap?) {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED || bitmap == null) {
            MessageHandler.makeToast(this, R.string.web_container_save_bitmap_fail, Toast.LENGTH_SHORT).show()
            return
        }
        // The file name is the current date and time with dots between the time fields, followed
        // by .jpeg.
        val time = DateFormat.format("yyyy-MM-dd kk.mm.ss", System.currentTimeMillis()).toString()
        val filename = "$time.jpeg"
        PermissionRequest(object : PermissionRequest.RequestCallback {
            override fun onSuccessful() {
                SaveBitmapTask(this@WebViewActivity, filename).execute(bitmap)
            }

            // A denied permission saves nothing and shows no message.
            override fun onFailure() {
            }
        }, *PermissionGroups.storagePermissions).request()
    }

    /**
     * The back key steps back through the page history first and closes the screen only when there
     * is no history left.
     */
    override fun onBackPressed() {
        if (webView != null && webView.canGoback()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Called on the oldest activity when the instance cap is exceeded. It detaches and destroys
     * the container, then flags a rebuild on the next onResume.
     */
    fun releaseWebContainer() {
        if (webView != null && bodyContainer != null) {
            bodyContainer.removeView(webView.webRootView)
            webView.unregisterForContextMenu(this as Activity)
            webView.onDestroy()
            webView = null
            pendingRecreate = true
        }
    }

    /**
     * Rebuilds the container with no saved state and reloads the URL. Unlike initWebContainer, it
     * does not apply the background-image or file-access settings, record core info or collect
     * timing stats.
     */
    private fun reloadWebContainer() {
        pendingRecreate = false
        performAction("showProgressbar", null)
        webView = XCoreContainerController(
            this as Activity,
            url,
            removeLeftExtraView(),
            cookieProvider,
            this as MeiliWebContainerInterface
        )
        val xCoreAppController = XCoreAppController.getInstance(applicationContext)
        var localResolver: XCoreLocalResolver? = null
        if (xCoreAppController != null && xCoreAppController.urlContainXcoreSymbol(url)) {
            localResolver = XCoreLocalResolver()
            localResolver.resolveLocalPage(applicationContext, url!!)
        }
        webView.onCreateAsync(null, localResolver) {
            if (webView.webRootView != null) {
                bodyContainer.addView(webView.webRootView)
                webView.setDownloadListener(DownloadListener { url, _, _, _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                })
                webView.showWebPage(url, false, true, null)
            }
        }
    }

    /**
     * Picks the core type by class-name substring, with XCore checked before X5. An XCore page
     * also records the file and core API levels and whether it was server-rendered. The listener
     * is then notified.
     */
    private fun putPageCoreInfo(xCoreController: XCoreContainerController, coreName: String) {
        val resources = resources
        when {
            coreName.contains("XCore") -> {
                pageParams[resources.getString(R.string.ROW_ID_PAGE_CORE_TYPE)] = "XCore"
                pageParams[resources.getString(R.string.ROW_ID_PAGE_API_LEVEL)] = "" + xCoreController.getXCFileAPILevel()
                pageParams[resources.getString(R.string.ROW_ID_PAGE_SSR)] = if (xCoreController.getIsSSR()) "是" else "否"
                pageParams[resources.getString(R.string.ROW_ID_XCORE_API_LEVEL)] = "" + xCoreController.getXCoreAPILevel()
            }
            coreName.contains("X5") -> {
                pageParams[resources.getString(R.string.ROW_ID_PAGE_CORE_TYPE)] = "X5"
            }
            else -> {
                pageParams[resources.getString(R.string.ROW_ID_PAGE_CORE_TYPE)] = "AndroidWebView"
            }
        }
        if (webEventListener != null) {
            webEventListener!!.onPageParamsUpdated(pageParams)
        }
    }

    /**
     * Parses the injection rules from config. An empty value or a parse failure leaves no rules,
     * and no script is injected.
     */
    private fun initInjectJsConfigs() {
        try {
            val configJson = HybridConfig.getJsInject()
            if (configJson != null && !TextUtils.isEmpty(configJson)) {
                injectJsConfigs = gson.fromJson(configJson, object : TypeToken<ArrayList<InjectJSConfig>>() {}.type)
            } else {
                injectJsConfigs = null
                Log.d(TAG, "initInjectCustonJSConfig: houston get js custom config is empty")
            }
        } catch (_: Exception) {
            Log.d(TAG, "initInjectCustonJSConfig: gson trans failed")
            injectJsConfigs = null
        }
    }

    /**
     * Clears the previous scripts, then appends the content of each rule whose page key passes
     * isJsInjectAllowed to the load-start or load-finish script, according to its hook. Other
     * hooks are ignored. Debug rules count only when the enable_debug_js preference is on. Scripts
     * are concatenated in list order.
     */
    private fun injectCustomJs(inputUrl: String?) {
        Log.d(TAG, "injectCustomJSWithURL: inject custom js seconds")
        resetInjectState()
        if (inputUrl == null) return
        if (injectJsConfigs == null) return
        val pageKey = buildPageKey(inputUrl)
        for (i in injectJsConfigs!!.indices) {
            val jsInject = injectJsConfigs!![i]
            if (isJsInjectAllowed(pageKey, jsInject.blackRegURL, jsInject.whiteRegURL)) {
                val jsConfig = jsInject.jsConfig
                if (jsConfig.isDebug) {
                    if (MGPreferenceManager.getInstance().getBoolean("enable_debug_js", false)) {
                        if (jsConfig.hook == "loadstart") {
                            onLoadJs += jsConfig.content
                        } else if (jsConfig.hook == "loadfinish") {
                            onFinishJs += jsConfig.content
                        }
                    }
                } else {
                    if (jsConfig.hook == "loadstart") {
                        onLoadJs += jsConfig.content
                    } else if (jsConfig.hook == "loadfinish") {
                        onFinishJs += jsConfig.content
                    }
                }
            }
        }
        Log.d(TAG, "injectCustomJSWithURL: inject onload js$onLoadJs")
        Log.d(TAG, "injectCustomJSWithURL: inject finish load js$onFinishJs")
    }

    /**
     * A blacklist regex must match the whole page key, while a whitelist regex only needs to be
     * found within it. A null key or a missing whitelist allows nothing. Example: a whitelist
     * entry pages/index passes any key containing that text.
     */
    private fun isJsInjectAllowed(pageKey: String?, blackList: ArrayList<String>?, whiteList: ArrayList<String>?): Boolean {
        if (pageKey == null || whiteList == null) return false
        if (blackList != null) {
            for (i in blackList.indices) {
                val blackReg = blackList[i]
                if (pageKey.matches(blackReg.toRegex())) return false
            }
        }
        for (i in whiteList.indices) {
            val whiteReg = Pattern.compile(whiteList[i])
            if (whiteReg.matcher(pageKey!!).find()) return true
        }
        return false
    }

    /**
     * Wraps the script in a function called immediately and runs it through a javascript: URL, so
     * its var declarations stay local to that call.
     */
    private fun evaluateJs(js: String) {
        val target = String.format("javascript:(function () { %s })()", js)
        webView.appView.loadUrl(target)
    }

    /**
     * Forgets both scripts and allows the load-start script to run again.
     */
    private fun resetInjectState() {
        injectedOnLoad = false
        onLoadJs = ""
        onFinishJs = ""
    }

    /**
     * Snapshot of the tracking ids for one URL. Null arguments become empty strings, so the
     * getters never return null.
     */
    private inner class PageState(pageLogId: String?, referPage: String?, currentPage: String?) {
        private var pageLogId = ""
        private var referPage = ""
        private var currentPage = ""

        init {
            if (pageLogId != null) this.pageLogId = pageLogId
            if (referPage != null) this.referPage = referPage
            if (currentPage != null) this.currentPage = currentPage
        }

        fun getPageLogId(): String = pageLogId

        fun getReferPage(): String = referPage

        fun getCurrentPage(): String = currentPage
    }

    /**
     * Implemented by whoever wants the page's console lines forwarded through
     * addConsoleInfo2AppMate.
     */
    interface ConsoleInfoListener {
        fun onConsoleInfo(keyword: String?, level: Int)
    }

    /**
     * Outcome of the search-bar fetch; a null config means no matching entry was found.
     */
    interface NavigationConfigCallback {
        fun onNavigationBarConfig(config: NavigationBarConfig?)
        fun onNavigationError(errorMsg: String)
    }

    /**
     * Receives the page-core rows whenever they are recorded or republished on resume.
     */
    interface PageParamsListener {
        fun onPageParamsUpdated(map: Map<String, String>)
    }

    companion object {
        private const val TAG = "WebViewActivity"
        private const val PAGE_TIMEOUT = "20000"
        private const val SHARE_COMPONENT = "me_component_share"
        private const val REMIND_COMPONENT = "component_remind_notification"
        private const val REMIND_CANCEL_COMPONENT = "component_remind_notification_cancel"
        /**
         * Live activities in registration order, oldest first. onDestroy removes each one.
         */
        private val instances = LinkedList<WebViewActivity>()

        // Keeps at most HybridConfig.getPopCount() live web containers, releasing the oldest one.
        fun registerInstance(activity: WebViewActivity) {
            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isFinishing || activity.isDestroyed) return
            } else if (activity.isFinishing) {
                return
            }
            // A pop count of 0 or less disables the cap and records nothing. Example: with a count
            // of 2, the third registration removes the first activity and releases its container,
            // and that activity rebuilds it on its next onResume.
            if (HybridConfig.getPopCount() > 0) {
                instances.addLast(activity)
                if (instances.size > HybridConfig.getPopCount()) {
                    instances.removeFirst().releaseWebContainer()
                }
            }
        }
    }
}
