/*
 * Drives one page of the embedded script engine. It owns the JS thread and runtime, turns a bundle
 * index into server-rendered nodes plus up to three compiled script bundles, and forwards page
 * events to an optional delegate. Work that touches the runtime is posted to the JS thread, and
 * delegate callbacks that report loading or errors go through the main-thread dispatcher. The
 * expected order is construction (which starts the runtime), onAttach with an Activity, loadBundle
 * or loadLegacyScript, then pause and resume, and finally shutdown. One-shot flags make the page
 * start, memory and loaded reports fire at most once per context.
 */
package com.brivazo.xcore.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.brivazo.jscore.adapter.ILoader;
import com.brivazo.jscore.core.ExceptionHandler;
import com.brivazo.jscore.core.JSContext;
import com.brivazo.jscore.core.JSQuitRunnable;
import com.brivazo.jscore.core.JSRuntime;
import com.brivazo.jscore.core.JSStartRunnable;
import com.brivazo.jscore.core.JSThread;
import com.brivazo.jscore.thread.HandlerDispatcher;
import com.brivazo.jscore.thread.ThreadTimer;
import com.brivazo.xcore.base.cookie.XCookieStore;
import com.brivazo.xcore.base.useragent.UserAgentHolder;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.impl.DocumentImpl;
import com.brivazo.xcore.impl.GlobalObjectImpl;
import com.brivazo.xcore.impl.HistoryImpl;
import com.brivazo.xcore.impl.LocationImpl;
import com.brivazo.xcore.intercept.JsBridgeInterceptor;
import com.brivazo.xcore.intercept.WebViewCallbacks;
import com.brivazo.xcore.net.NetObserver;
import com.brivazo.xcore.net.NetObserverFactory;
import com.brivazo.xcore.parser.AttachElement;
import com.brivazo.xcore.parser.HtmlRenderParser;
import com.brivazo.xcore.stats.StatsFacade;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.CSSBodyNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.nodeimpl.recycler.ImplPoolManager;
import com.brivazo.xcore.ui.nodeimpl.util.RoundCanvasClipper;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImpl;
import com.brivazo.xcore.util.LogConsole;
import com.brivazo.xcore.util.Size2D;
import com.brivazo.xcore.xc.IndexXc;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.concurrent.ConcurrentLinkedQueue;

import brivazo.Interface.HDPJSResult;

public class CoreContext extends JSContext {


    private CoreContext contextSelf;
    private JSThread thread;
    private JSRuntime runtime;
    private ExceptionHandler exceptionHandler;
    private UserAgentHolder userAgentHolder;

    private ImplPoolManager poolManager;

    private NetObserver netObserver;

    private Context context;

    private WebViewCallbacks coreDelegate;

    /**
     * Read inside runnables on other threads, such as the delegate callback posted by
     * onPageLoaded; volatile makes the latest assignment visible there.
     */
    private volatile String currentUrl = "http://www.shop.example/";
    private String rootUrl = "http://www.shop.example/";
    /**
     * readyStatsSent, loadStarted and loadCallbackSent each go from false to true once and are
     * never reset, so a context reports a single page load.
     */
    private boolean readyStatsSent = false;
    private boolean loadStarted = false;
    private boolean loadCallbackSent = false;


    private IndexXc bundleIndex;

    /**
     * Created in compileBundles and used later by onViewportSize and the completion listener, so
     * it is null until a bundle index is loaded.
     */
    private PendingScriptQueue scriptLoader;

    private CoreInitConfig initConfig;
    /**
     * Static, so the cookie store is initialised once per process, while initCookies still empties
     * it for every new context.
     */
    private static boolean cookieStoreReady = false;

    /**
     * Built once per process by initUserAgent and reused by every later context.
     */
    private static String userAgent;

    private boolean urlInitialized = false;

    private LogConsole logConsole;

    private JsBridgeInterceptor jsBridgeCallback;

    /**
     * The handler is installed on the thread before the runtime is built with that same handler.
     * initUserAgent and setupRuntime need this.context, which is assigned first.
     */
    public CoreContext(Context context, JSThread thread, CoreInitConfig config) {
        this.context = context;
        contextSelf = this;
        userAgentHolder = new UserAgentHolder();
        this.thread = thread;
        exceptionHandler = new CoreExceptionHandler(this);
        this.thread.setExceptionHandler(exceptionHandler);
        runtime = new JSRuntime(this, exceptionHandler);
        initConfig = config;
        initUserAgent();
        setupRuntime();
    }

    /**
     * Created lazily by addLifecycleListener; the concurrent queue lets a listener be added while
     * a notify method is iterating without a ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<Lifecycle> lifecycleListeners;

    /**
     * mGlobalObject is assigned before the start runnable is posted, so the JS thread sees it once
     * the runtime starts. The dispatcher gets a main-looper handler here, which later delegate
     * callbacks are posted to.
     */
    private void setupRuntime() {
        mGlobalObject = new GlobalObjectImpl(this);
        thread.post(new JSStartRunnable(runtime));
        HandlerDispatcher.getInstance().setHandler(new Handler(Looper.getMainLooper()));

        poolManager = new ImplPoolManager();
        initCookies();
        netObserver = NetObserverFactory.create(this);
    }

    /**
     * The context must be an Activity, because it is cast to read display metrics. The density
     * goes into the static CssStyle.density, which all contexts share. The global object is
     * activated with the metrics before local storage is bound to the new context.
     */
    public void onAttach(Context context){
        // Used as the core start time when reportTiming fills the performance timing.
        coreStart = System.currentTimeMillis();

        this.context = context;

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        CssStyle.density = dm.density;

        ((GlobalObjectImpl) mGlobalObject).active( dm );
        ((GlobalObjectImpl) mGlobalObject).localStorage.initPreferences(context);

        initScreen();
    }

    /**
     * Listeners are told first, while the runtime still exists. The quit is posted before the
     * thread is disposed. This assumes onAttach ran, because logConsole is created there.
     */
    public void shutdown(){

        notifyDestroy();

        netObserver.release();

        thread.post(new JSQuitRunnable(runtime));
        thread.dispose();

        RoundCanvasClipper.clearMasks();
        logConsole.stopLogging();
    }

    /**
     * Listeners run synchronously on the caller's thread; nothing is posted to the JS thread.
     */
    public void pause(){
        notifyPause();
    }

    public void resume(){
        notifyResume();
    }

    public  ThreadTimer getTimer() {
        return  runtime.getTimer();
    }

    public JSThread getThread() {
        return thread;
    }

    public Context getContext() {
        return context;
    }

    public ViewNodeImpl getContainerView(){
        return ((GlobalObjectImpl) mGlobalObject).getContainerView();
    }

    /**
     * Registration runs later on the JS thread; without a thread the call is dropped.
     */
    public void addJsInterface(final Object object, final String name) {
        if (thread != null) {
            thread.post(new Runnable() {
                @Override
                public void run() {
                    runtime.addJavascriptInterface(object, name);
                }
            });
        }
    }

    public void evaluateScript(String script) {
        evaluateScriptAsync(script, null);
    }

    /**
     * The script runs on the JS thread and its string result goes to callback on that same thread.
     * A null thread or script does nothing, and a null callback discards the result.
     */
    void evaluateScriptAsync(final String script, final ValueCallback<String> callback) {
        if (thread != null) {
            if(script != null) {
                thread.post(new Runnable() {
                    @Override
                    public void run() {
                        if(script != null){
                            String ret = runtime.runScript(script);
                            if(callback != null){
                                callback.onReceiveValue(ret);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A zero width or height is ignored. The body is always resized, but layout, native attachment
     * and script execution follow only for pages that renderHtml marked as server-rendered. After
     * the layout and operator flush, a JS-thread task attaches native elements for each direct
     * body child, marks parsing finished and only then runs the queued bundles.
     */
    public void onViewportSize(int width, int height){

        if(width == 0 || height == 0){
            return;
        }

        NodeContext context = ((DocumentImpl) mGlobalObject.document()).getCSSNodeContext();
        final CSSBodyNode body = context.getBody();

        body.updateSize(new Size2D(width, height));

        // Pages without server-rendered HTML get their scripts run from compileBundles instead.
        if(!"true".equals(body.getAttribute("data-server-rendered")))
            return;
        body.forceLayout(width, height);

        context.operators.flush();

        if(getThread() != null)
            getThread().post(new Runnable() {
                @Override
                public void run() {
                    int childCount = body.getChildCount();
                    for(int i = 0; i < childCount; ++i)
                        AttachElement.attachNativeElements(body.getChildAt(i),
                                CoreContext.this.runtime.getNativeJSRuntime());
                    body.setParseFinished();

                    // In loadBundle, compileBundles runs before renderHtml, so on that path the
                    // queue already exists here.
                    CoreContext.this.scriptLoader.executeAll();
                }
            });
    }

    private long ssrStart;
    private long ssrEnd;
    /**
     * Parses on the calling thread and records the parse time for reportTiming. A null root leaves
     * the body untouched. Otherwise the body is marked server-rendered, the root is appended, and
     * onViewportSize gets the body's current size, which does nothing while that size is still
     * zero.
     */
    protected void renderHtml(String nativeHtml) {
        this.ssrStart = System.currentTimeMillis();
        NodeContext context = ((DocumentImpl)mGlobalObject.document()).getCSSNodeContext();
        HtmlRenderParser parser = new HtmlRenderParser(context);
        parser.parse(nativeHtml);
        this.ssrEnd = System.currentTimeMillis();

        CSSBaseNode root = parser.getRoot();
        if(root == null)
            return;
        CSSBodyNode body = context.getBody();
        body.setAttribute("data-server-rendered", "true");
        body.appendChild(root);
        Size2D size = body.getActualSize();
        onViewportSize(size.width, size.height);
    }

    /**
     * Cookies do not carry over between contexts: the shared store is emptied each time a context
     * is built.
     */
    private void initCookies() {
        if( !cookieStoreReady ) {
            XCookieStore.init( getContext() );
            cookieStoreReady = true;
        }
        XCookieStore.getInstance().removeAll();
    }

    /**
     * Creates the log console that shutdown later stops, which is why shutdown relies on onAttach
     * having run.
     */
    private void initScreen(){
        logConsole = new LogConsole(this);
        logConsole.restartLogging();
    }


    public void enableDebug(){
        runtime.setDebugEnable(true);
    }


    /**
     * Loads one script without a bundle index. URL and domain are set on the JS thread, the script
     * is requested there with no load callback, and onPageLoaded is called as soon as that request
     * call returns.
     */
    @Deprecated
    public void loadLegacyScript(String script, String rootUrl) {
        this.initPage(script, rootUrl);

        if (this.getThread() != null) {
            this.getThread().post(new Runnable() {
                @Override
                public void run() {
                    if(mGlobalObject != null) {
                        ((LocationImpl) mGlobalObject.location()).setURL(getCurrentUrl());
                        mGlobalObject.document().setDomain(mGlobalObject.location().getHost());
                        mGlobalObject.loader().script(script, (ILoader.LoadUrlCallBack) null, null);
                        onPageLoaded();
                    }
                }
            });
        }
    }

    /**
     * Millisecond timestamps that reportTiming copies into the window's performance timing; any
     * that was never set is passed as 0.
     */
    private long coreStart;

    private long xcRequestStart;
    private long xcRequestEnd;

    private long jsRequestStart;
    private long jsRequestEnd;

    private long jsExeStart;
    private long jsExeEnd;

    /**
     * Sets the page URLs and start stats, posts the location and domain update to the JS thread,
     * and starts loading the three bundles. When the index carries HTML, it is rendered on the
     * calling thread and the page is reported loaded at once; scripts then run from
     * onViewportSize. Without HTML, compileBundles runs them itself.
     */
    public void loadBundle(IndexXc index, String rootUrl){

        xcRequestStart = index.getRequestStart();
        xcRequestEnd = index.getRequestEnd();

        bundleIndex = index;

        this.initPage(index.getJsbundle(), rootUrl);

        if (this.getThread() != null) {
            this.getThread().post(new Runnable() {
                @Override
                public void run() {
                    if(mGlobalObject != null) {
                        ((LocationImpl) mGlobalObject.location()).setURL(getCurrentUrl());
                        mGlobalObject.document().setDomain(mGlobalObject.location().getHost());
                    }
                }
            });
        }

        compileBundles();

        if(!TextUtils.isEmpty(index.getHtml())){
            // The HTML arrives Base64-encoded; the decoded bytes become a String using the
            // platform default charset.
            renderHtml(new String(Base64.decode(index.getHtml().getBytes(), Base64.DEFAULT)));
            onPageLoaded();
        }
    }

    /**
     * Slot 0 holds the pre bundle, slot 1 the main bundle and slot 2 the post bundle. An empty URL
     * fills its slot with null at once; a loaded bundle fills it with the script text and a failed
     * load with null.
     */
    private void compileBundles() {
        final String[] bundles = { bundleIndex.getPrejsbundle(),
                                    bundleIndex.getJsbundle(),
                                    bundleIndex.getPostjsbundle() };

        scriptLoader = new PendingScriptQueue( bundles.length, getThread(), runtime, true);
        scriptLoader.setListener(new PendingScriptQueue.ExecuteListener() {

            @Override
            public void onScriptError(int index, String msg) {
                // bundles[index] is the URL of the failing slot, not its script text.
                String message = "【compile error】url=" + bundles[index];
                StatsFacade.reportLoadError(currentUrl, 0, message);
            }

            // start is stored as the end of the JS request phase. Then DOMContentLoaded, the
            // timing copy with onload, and the loaded callback follow in that order.
            @Override
            public void onComplete(long start, long exeStart, long exeEnd) {
                CoreContext.this.jsRequestEnd = start;
                CoreContext.this.jsExeStart = exeStart;
                CoreContext.this.jsExeEnd = exeEnd;

                reportDomReady();
                reportTiming();
                onPageLoaded();
            }
        });

        // Taken just before the first bundle request, as the start of the JS request phase.
        this.jsRequestStart = System.currentTimeMillis();
        for(int position = 0; position < bundles.length; ++position ){
            if(TextUtils.isEmpty(bundles[position])) {
                scriptLoader.pendingRun(position, null);
                continue;
            }
            final int finalPosition = position;
            this.mGlobalObject.loader().script(bundles[position], new ILoader.LoadUrlCallBack()
            {
                @Override
                public void onSuccess(String script)
                {
                    scriptLoader.pendingRun(finalPosition, script);
                }

                @Override
                public void onFailed(String msg)
                {
                    String url = bundles[finalPosition];
                    if(!TextUtils.isEmpty(url)) {
                        if (exceptionHandler != null) {
                            exceptionHandler.caughtException(msg);
                        }
                        msg = "【error】" + msg;
                        // The failing URL is matched against the index to label the warning, with
                        // codes 0, 1 and 2 in slot order. If two slots share one URL, the earliest
                        // slot's label is used.
                        if (url.equals( CoreContext.this.bundleIndex.getPrejsbundle() )) {
                            msg = "【pre js Bundle load】" + url + msg;

                            StatsFacade.reportWarning(CoreContext.this.getCurrentUrl(), 0, msg);
                        } else if (url.equals( CoreContext.this.bundleIndex.getJsbundle() )) {
                            msg = "【js Bundle load】 " + url + msg;

                            StatsFacade.reportWarning(CoreContext.this.getCurrentUrl(), 1, msg);
                        } else if (url.equals( CoreContext.this.bundleIndex.getPostjsbundle() )) {
                            msg = "【post js Bundle load】" + url + msg;

                            StatsFacade.reportWarning(CoreContext.this.getCurrentUrl(), 2, msg);
                        }
                        Log.d("CoreContext", msg);
                    }

                    // The slot is still filled, with null, so a failed load is reported to the
                    // queue like any other result.
                    scriptLoader.pendingRun(finalPosition, null);

                    // Sent to the delegate with code 400 and a fixed failure message, even when
                    // the slot's URL is empty.
                    CoreContext.this.notifyError(400, "加载失败", url);
                }
            });
        }
        // With HTML present, execution waits for onViewportSize after rendering; otherwise the
        // queue is told to execute now.
        if(TextUtils.isEmpty(bundleIndex.getHtml()))
            scriptLoader.executeAll();
    }

    /**
     * Each block runs only on the first call per context. The first argument is stored as the root
     * URL and the second as the current URL. The memory stats start and the delegate's
     * onPageFinished is called directly on the calling thread, not through the dispatcher.
     */
    private void initPage(String script, String rootUrl)
    {
        if (!this.urlInitialized)
        {
            this.setRootUrl(script);
            this.setCurrentUrl(rootUrl);
            this.urlInitialized = true;
        }
        if (!this.loadStarted)
        {
            StatsFacade.startPageMemory(this.getCurrentUrl());
            if (this.coreDelegate != null) {
                this.coreDelegate.onPageFinished(this.currentUrl);
            }
            this.loadStarted = true;
        }
    }

    /**
     * Does nothing until initPage has set loadStarted. The memory stats end is sent once. Each
     * call posts a delegate runnable to the main thread, but loadCallbackSent is checked there, so
     * repeated calls from loadBundle, the completion listener or loadLegacyScript produce a single
     * onPageStarted.
     */
    private void onPageLoaded() {
        if (loadStarted) {
            if (!this.readyStatsSent) {
                readyStatsSent = true;
                StatsFacade.endPageMemory(this.getCurrentUrl());
            }
            if (coreDelegate != null) {
                HandlerDispatcher.getInstance().post(new Runnable() {
                    public void run() {
                        if (!CoreContext.this.loadCallbackSent) {
                            CoreContext.this.coreDelegate.onPageStarted(CoreContext.this.currentUrl);
                            CoreContext.this.loadCallbackSent = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Dropped when no interceptor has been set.
     */
    public void dispatchJsResult(String method, String param1, String param2, HDPJSResult result){
        if( jsBridgeCallback != null )
            jsBridgeCallback.handleJsCall(method, param1, param2, result);
    }

    public NetObserver getNetObserver() {
        return netObserver;
    }

    public void setUserAgent(String userAgent) {
        userAgentHolder.set(userAgent);
    }

    public String getUserAgent() {
        return userAgentHolder.get();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    private void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    /**
     * Null is rejected with a NullPointerException; adding the same listener twice stores it
     * twice, and it is notified twice.
     */
    public void addLifecycleListener(Lifecycle listener) {
        if (listener == null)
            throw new NullPointerException();
        if (lifecycleListeners == null) {
            lifecycleListeners = new ConcurrentLinkedQueue<Lifecycle>();
        }
        lifecycleListeners.add(listener);
    }

    /**
     * The queue is cleared after onDestroy, so those listeners get no further pause, resume or
     * destroy calls.
     */
    private void notifyDestroy() {

        if (lifecycleListeners != null && lifecycleListeners.size() > 0) {
            for (Lifecycle listener : lifecycleListeners) {
                listener.onDestroy();
            }
            lifecycleListeners.clear();
        }

    }

    private void notifyPause() {

        if (lifecycleListeners != null && lifecycleListeners.size() > 0) {
            for (Lifecycle listener : lifecycleListeners) {
                listener.onPause();
            }
        }

    }

    private void notifyResume() {

        if (lifecycleListeners != null && lifecycleListeners.size() > 0) {
            for (Lifecycle listener : lifecycleListeners) {
                listener.onResume();
            }
        }

    }

    private void initUserAgent() {
        if (userAgent == null) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("XCore/");
            buffer.append("3");
            buffer.append(" XCoreAPI/");
            buffer.append("9");
            buffer.append(" (Linux; Android ");
            buffer.append(Build.VERSION.RELEASE);
            buffer.append(";");
            buffer.append(" ");
            buffer.append(Build.MODEL);
            buffer.append(" Build/");
            buffer.append(Build.DISPLAY);
            buffer.append(") ");
            // Escape every non-printable-ASCII character as \\uXXXX
            StringBuffer escaped = new StringBuffer();
            for (int index = 0, n = buffer.length( ); index < n; index += 1) {
                char ch = buffer.charAt(index);
                if(ch <= 31 || ch >= 127){
                    escaped.append(String.format("\\u%04x", (int)ch));
                } else
                    escaped.append(ch);
            }
            userAgent = escaped.toString();
        }
        // Every context, the first included, stores the shared string in its own holder.
        setUserAgent(userAgent);
    }

    public void setCoreDelegate(WebViewCallbacks coreDelegate) {
        this.coreDelegate = coreDelegate;
    }

    public void setJsBridgeCallback(JsBridgeInterceptor jsBridgeCallback) {
        this.jsBridgeCallback = jsBridgeCallback;
    }

    public boolean canGoBack() {
        return ((HistoryImpl) mGlobalObject.history()).canGoBack();
    }

    public boolean canGoForward() {
        return ((HistoryImpl) mGlobalObject.history()).canGoForward();
    }

    /**
     * Navigation runs on the JS thread, whereas canGoBack and canGoForward read history directly
     * on the caller's thread.
     */
    public void goBack()
    {
        this.thread.post(new Runnable()
        {
            public void run()
            {
                CoreContext.this.mGlobalObject.history().go(-1);
            }
        });
    }

    public void goForward()
    {
        this.thread.post(new Runnable()
        {
            public void run()
            {
                CoreContext.this.mGlobalObject.history().go(1);
            }
        });
    }

    /**
     * Returns null when no delegate is set.
     */
    public WebResourceResponse shouldInterceptRequest(String path)
    {
        if (this.coreDelegate != null) {
            return this.coreDelegate.shouldInterceptRequest(path);
        }
        return null;
    }

    public CoreInitConfig getInitConfig(){
        return initConfig;
    }

    /**
     * Null arguments are ignored. desc is parsed as the value of a Set-Cookie header, and each
     * resulting cookie is stored under scheme read as a URI. Malformed cookie text or a malformed
     * scheme makes HttpCookie.parse or URI.create throw IllegalArgumentException.
     */
    public void setCookie(String scheme, String desc){
        if(scheme == null || desc == null){
            return;
        }
        CookieStore storage = XCookieStore.getInstance();
        for( HttpCookie cookie : HttpCookie.parse("Set-Cookie:" + desc)){
            storage.add(URI.create(scheme), cookie);
        }
    }


    public void clearCookies(){
        XCookieStore.getInstance().removeAll();
    }

    /**
     * Fills every timing field first and only then fires onload, so onload listeners see the
     * filled timing.
     */
    public void reportTiming(){
        mGlobalObject.window().getPerformance().getTiming().setXCoreStart(coreStart);

        mGlobalObject.window().getPerformance().getTiming().setXCRequestStart(xcRequestStart);
        mGlobalObject.window().getPerformance().getTiming().setXCRequestEnd(xcRequestEnd);

        mGlobalObject.window().getPerformance().getTiming().setJSRequestStart(jsRequestStart);
        mGlobalObject.window().getPerformance().getTiming().setJSRequestEnd(jsRequestEnd);

        mGlobalObject.window().getPerformance().getTiming().setJSExeStart(jsExeStart);
        mGlobalObject.window().getPerformance().getTiming().setJSExeEnd(jsExeEnd);

        mGlobalObject.window().getPerformance().getTiming().setSSRStart(ssrStart);
        mGlobalObject.window().getPerformance().getTiming().setSSREnd(ssrEnd);

        mGlobalObject.window().dispatchEvent("onload");
    }

    /**
     * readyState becomes "complete" before DOMContentLoaded is dispatched.
     */
    public void reportDomReady(){
        StatsFacade.endPageLoadTimer(this.currentUrl);
        this.mGlobalObject.document().setReadyState("complete");
        this.mGlobalObject.document().dispatchEvent("DOMContentLoaded");
    }

    /**
     * The error reaches the delegate on the main thread; without a delegate it is dropped.
     */
    public void notifyError(final int code, final String description, final String failingUrl){
        if(coreDelegate != null) {
            HandlerDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    coreDelegate.onReceivedError(code, description, failingUrl);
                }
            });
        }
    }

    /**
     * Without a loaded bundle index this reports Integer.MAX_VALUE, the highest possible level.
     */
    public int getApiLevel() {
        if(bundleIndex == null)
            return Integer.MAX_VALUE;
        return bundleIndex.getApilevel();
    }

    public ImplPoolManager getPoolManager(){
        return poolManager;
    }
}
