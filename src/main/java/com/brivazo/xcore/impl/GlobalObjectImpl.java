/*
 * One instance per page view holds the page's JS state: its document, location and history objects
 * (each built with a reference back to this window), window listeners, onload, interval ids and
 * screen metrics. active() must run before the size getters report real values. Page changes go
 * through navigate(), which clears this state, updates location, then loads the page index and
 * runs its bundles one after another through script(), reporting DOM ready only after the last
 * one. alert, confirm and prompt read the host's answer from an array filled in during the bridge
 * call.
 */
package com.brivazo.xcore.impl;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brivazo.jscore.adapter.IDocument;
import com.brivazo.jscore.adapter.IGlobalObject;
import com.brivazo.jscore.adapter.IHistory;
import com.brivazo.jscore.adapter.ILoader;
import com.brivazo.jscore.adapter.ILocation;
import com.brivazo.jscore.adapter.IWindow;
import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.jscore.core.JSField;
import com.brivazo.jscore.core.JSFunction;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.jscore.core.JavaObjectWrap;
import com.brivazo.jscore.core.Performance;
import com.brivazo.jscore.thread.HandlerDispatcher;
import com.brivazo.jscore.thread.TimerRegistry;
import com.brivazo.xcore.base.xhr.XHRRequest;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.ResultCallback;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.CSSBodyNode;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImpl;
import com.brivazo.xcore.util.JSCallbackHolder;
import com.brivazo.xcore.webView.GetXcFile;
import com.brivazo.xcore.webView.ParserXcCallBack;
import com.brivazo.xcore.xc.IndexXc;
import com.brivazo.xcore.xc.IndexXcCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

import brivazo.Interface.HDPJSResult;

/**
 * The page's window, which is also its global scope: document, location, history, localStorage,
 * console, performance, timers, XMLHttpRequest, window events, and alert/confirm/prompt, which go
 * to the host's JS bridge. It also loads scripts for the page (ILoader).
 */
public class GlobalObjectImpl extends JavaObjectWrap implements IGlobalObject, IWindow, ILoader {
    private final CoreContext context;
    final DocumentImpl document;
    final LocationImpl location;
    final HistoryImpl history;
    /**
     * Public, and it must get initPreferences before it stores anything; until then reads give
     * nothing and writes are dropped.
     */
    public final StorageImpl localStorage = new StorageImpl();
    private final Performance performance = new Performance();
    private final Console console = new Console();
    private final TimerRegistry timers = new TimerRegistry();
    /**
     * Ids of live intervals, kept so navigate can cancel them when the page changes.
     */
    private final Set<Integer> intervalIds = new HashSet<>();
    /**
     * One callback holder per event type, made on the first addEventListener for that type.
     */
    private final Map<String, JSCallbackHolder> listeners = new HashMap<>();
    /**
     * The function set as window.onload; it runs on the load event before the listeners added with
     * addEventListener.
     */
    private JSFunction onload;
    /**
     * Null until active(), so before then the size getters report 0 and the pixel ratio 1.
     */
    private DisplayMetrics metrics;

    public GlobalObjectImpl(CoreContext context) {
        this.context = context;
        history = new HistoryImpl(this);
        location = new LocationImpl(this);
        document = new DocumentImpl(context, this);
    }

    /**
     * The page is shown: the screen's metrics become the page's, and the body gets its view.
     * Runs on the main thread.
     */
    public void active(DisplayMetrics dm) {
        metrics = dm;
        // The unit scales are static, so they are shared by every page and hold the values of the
        // most recently activated one.
        CssStyle.unitScaleX = dm.widthPixels;
        CssStyle.unitScaleY = dm.heightPixels;
        CSSBodyNode body = document.getCSSNodeContext().getBody();
        // The body's view is created only once; a later activation reuses it.
        if (body.getShadowNode().getNodeImpl() == null) {
            body.getShadowNode().createNodeImpl();
        }
        body.activate();
    }

    /** The body's view, once active. */
    public ViewNodeImpl getContainerView() {
        CSSBodyNode body = document.getCSSNodeContext().getBody();
        // Null before the body's view exists.
        return body.getShadowNode().getNodeImpl() == null ? null
                : (ViewNodeImpl) body.getShadowNode().getNodeImpl().getView();
    }

    @Override
    public IWindow window() {
        return this;
    }

    @Override
    @JSField(field = "document")
    public IDocument document() {
        return document;
    }

    @Override
    @JSField(field = "location")
    public ILocation location() {
        return location;
    }

    @Override
    @JSField(field = "history")
    public IHistory history() {
        return history;
    }

    @Override
    public ILoader loader() {
        return this;
    }

    @JSField(field = "location", method = JSField.Method.Set)
    public void setLocation(String href) {
        location.assign(href);
    }

    @JSField(field = "localStorage")
    public StorageImpl getLocalStorage() {
        return localStorage;
    }

    @Override
    @JSField(field = "performance")
    public Performance getPerformance() {
        return performance;
    }

    @JSField(field = "console")
    public Console getConsole() {
        return console;
    }

    @JSField(field = "navigator")
    public Map<String, Object> getNavigator() {
        Map<String, Object> navigator = new HashMap<>();
        navigator.put("userAgent", context.getUserAgent());
        return navigator;
    }

    @JSField(field = "innerWidth")
    public int getInnerWidth() {
        // Converts the screen's pixel width to dp through CssStyle and truncates it to an int.
        return metrics == null ? 0 : (int) CssStyle.pxToDp(metrics.widthPixels);
    }

    @JSField(field = "innerHeight")
    public int getInnerHeight() {
        return metrics == null ? 0 : (int) CssStyle.pxToDp(metrics.heightPixels);
    }

    @JSField(field = "devicePixelRatio")
    public float getDevicePixelRatio() {
        return metrics == null ? 1 : metrics.density;
    }

    @JSMethod
    public int setTimeout(JSFunction callback, int delay) {
        // Timers run on the context's timer; the returned id is what clearTimeout takes.
        return timers.addTimeout(context.getTimer(), callback, delay);
    }

    @JSMethod
    public int setInterval(JSFunction callback, int delay) {
        int id = timers.addInterval(context.getTimer(), callback, delay);
        // Recorded so navigate can cancel it when the page changes.
        intervalIds.add(id);
        return id;
    }

    @JSMethod
    public void clearTimeout(int id) {
        timers.removeTimeout(context.getTimer(), id);
    }

    @JSMethod
    public void clearInterval(int id) {
        // Dropped from the record first, then cancelled through the same removal call that
        // clearTimeout uses.
        intervalIds.remove(id);
        timers.removeTimeout(context.getTimer(), id);
    }

    /** new XMLHttpRequest(): a request of this page (open, send, eventCallback, responseText). */
    @JSMethod
    public XHRRequest XMLHttpRequest() {
        return new XHRRequest(context);
    }

    @JSMethod
    public void addEventListener(String type, JSFunction listener) {
        JSCallbackHolder holder = listeners.get(type);
        if (holder == null) {
            holder = new JSCallbackHolder(type);
            listeners.put(type, holder);
        }
        holder.addCallback(listener);
    }

    @JSMethod
    public void removeEventListener(String type, JSFunction listener) {
        JSCallbackHolder holder = listeners.get(type);
        if (holder != null) {
            holder.removeCallback(listener);
        }
    }

    @JSField(field = "onload", method = JSField.Method.Set)
    public void setOnload(JSFunction onload) {
        this.onload = onload;
    }

    /** "onload" and "load" both name the load event. */
    @Override
    public void dispatchEvent(String type) {
        dispatchEvent(new JSEvent(type.startsWith("on") ? type.substring(2) : type));
    }

    void dispatchEvent(JSEvent event) {
        // The onload property fires only for "load", and before any listeners for it.
        if ("load".equals(event.type) && onload != null) {
            onload.invoke(event);
        }
        JSCallbackHolder holder = listeners.get(event.type);
        if (holder != null) {
            holder.invokeAll(event);
        }
    }

    @JSMethod
    public void alert(String message) {
        bridge("alert", message, null);
    }

    @JSMethod
    public boolean confirm(String message) {
        // True only when the host called confirm or confirmWithResult during the bridge call; a
        // cancel or no answer gives false.
        return Boolean.TRUE.equals(bridge("confirm", message, null)[0]);
    }

    @JSMethod
    public String prompt(String message, String defaultValue) {
        // Text comes only from confirmWithResult; a plain confirm, a cancel or no answer returns
        // null.
        return (String) bridge("prompt", message, defaultValue)[1];
    }

    /** Hands the call to the host's JS bridge; returns {confirmed, text}. */
    private Object[] bridge(String method, String message, String value) {
        // Starts as {false, null}; the host's callbacks overwrite it, and the array is read as
        // soon as dispatchJsResult returns, so only answers given during that call count.
        final Object[] answer = {Boolean.FALSE, null};
        context.dispatchJsResult(method, message, value, new HDPJSResult() {
            @Override
            public void confirm() {
                answer[0] = Boolean.TRUE;
            }

            @Override
            public void confirmWithResult(String result) {
                answer[0] = Boolean.TRUE;
                answer[1] = result;
            }

            @Override
            public void cancel() {
                answer[0] = Boolean.FALSE;
            }
        });
        return answer;
    }

    @Override
    public void script(String url, LoadUrlCallBack callback) {
        script(url, callback, null);
    }

    @Override
    public void script(String url, final LoadUrlCallBack callback, final JSFunction onload) {
        NetTask.create().setUrl(url).setContext(context).execute(new ResultCallback<Object>() {
            @Override
            public void onResponse(Object script) {
                // With a callback the text is handed over and not run here; the caller decides
                // what to do with it.
                if (callback != null) {
                    callback.onSuccess((String) script);
                    return;
                }
                // Without a callback the script runs at once, and onload is posted to the JS
                // thread so it runs after the script.
                context.evaluateScript((String) script);
                if (onload != null) {
                    context.getThread().post(new Runnable() {
                        @Override
                        public void run() {
                            onload.invoke();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failures are logged under the error tag only when there is no callback to report
                // them to.
                if (callback != null) {
                    callback.onFailed(errorMessage);
                } else {
                    Log.e("xcore-error", "script failed: " + errorMessage);
                }
            }
        });
    }

    /**
     * Replaces the page with the one at url, in this view: the body is emptied, and the page's
     * bundles run in order, then its load events fire.
     */
    void navigate(final String url) {
        // Removes the first child until none remain, emptying the body before the new page builds
        // into it.
        for (CSSBodyNode body = document.getCSSNodeContext().getBody(); body.getChildCount() > 0; ) {
            body.removeChildAt(0);
        }
        // Window listeners, intervals, onload and document listeners of the old page must not fire
        // on the new one.
        listeners.clear();
        for (Integer id : intervalIds) {
            timers.removeTimeout(context.getTimer(), id);
        }
        intervalIds.clear();
        onload = null;
        document.clearListeners();
        // Set before loading, so the new page's scripts read the new href; when history is still
        // empty this also makes its first entry.
        location.setURL(url);
        // Loading is posted to the dispatcher; a cached index skips the fetch.
        HandlerDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                IndexXc cached = IndexXcCache.getInstance().get(url);
                if (cached != null) {
                    runBundles(cached, url);
                    return;
                }
                new GetXcFile().getXC(url, null, new ParserXcCallBack() {
                    @Override
                    public void onSuccess(IndexXc index) {
                        runBundles(index, url);
                    }

                    @Override
                    public void onFailed(IndexXc index, String errorMsg) {
                        // If the index cannot be fetched, error 400 is reported with the page url
                        // and no bundle runs.
                        context.notifyError(400, "加载失败", url);
                    }
                });
            }
        });
    }

    private void runBundles(IndexXc index, String url) {
        List<String> bundles = new ArrayList<>();
        // Order is pre bundle, main bundle, post bundle; empty or missing names are skipped, so a
        // page with only a main bundle runs one script.
        for (String bundle : new String[]{index.getPrejsbundle(), index.getJsbundle(), index.getPostjsbundle()}) {
            if (!TextUtils.isEmpty(bundle)) {
                bundles.add(bundle);
            }
        }
        runBundle(bundles, 0, url);
    }

    private void runBundle(final List<String> bundles, final int i, final String url) {
        // Past the last bundle, DOM ready and timing are reported on the JS thread; with one
        // bundle, i=0 loads it and i=1 equals the size and reports.
        if (i == bundles.size()) {
            context.getThread().post(new Runnable() {
                @Override
                public void run() {
                    context.reportDomReady();
                    context.reportTiming();
                }
            });
            return;
        }
        script(bundles.get(i), new LoadUrlCallBack() {
            @Override
            public void onSuccess(String script) {
                // Each bundle is evaluated before the next one is requested, so later bundles can
                // rely on what earlier ones defined.
                context.evaluateScript(script);
                runBundle(bundles, i + 1, url);
            }

            @Override
            public void onFailed(String msg) {
                // A failure stops the chain at this bundle, so later ones never run and DOM ready
                // is never reported.
                context.notifyError(400, "加载失败", bundles.get(i));
            }
        });
    }

    /**
     * window.console: writes under the tags the on-screen LogConsole shows, "xcore-console" and,
     * for errors, "xcore-error".
     */
    public static class Console extends JavaObjectWrap {
        /**
         * Joins the parts with single spaces; no parts give an empty line.
         */
        private static String join(Object... parts) {
            StringBuilder text = new StringBuilder();
            for (Object part : parts) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                // numbers arrive as Float; whole ones print as JS prints them, without ".0"
                text.append(part instanceof Number ? org.mozilla.javascript.ScriptRuntime.toString(((Number) part).doubleValue()) : part);
            }
            return text.toString();
        }

        @JSMethod
        public void log(Object... parts) {
            Log.i("xcore-console", join(parts));
        }

        @JSMethod
        public void info(Object... parts) {
            Log.i("xcore-console", join(parts));
        }

        @JSMethod
        public void warn(Object... parts) {
            Log.w("xcore-console", join(parts));
        }

        @JSMethod
        public void error(Object... parts) {
            Log.e("xcore-error", join(parts));
        }
    }
}
