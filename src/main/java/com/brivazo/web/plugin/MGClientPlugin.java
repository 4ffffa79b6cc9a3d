/*
 * Connects WebView page-lifecycle messages to the hosting container. onMessage dispatches each
 * event id to a handler, and the handlers ask the container delegate to show or hide the title,
 * progress bar, navigation bar and error page, and to run injected scripts. The start and end
 * fields carry timestamps from onPageStarted to onPageFinished. onPageFinished reports the
 * difference to analytics, together with the page URL stripped of its query. Load errors are
 * reported separately from a JSONObject payload, and the wrapped cordova script bundle is injected
 * through ScriptInjector.
 */
package com.brivazo.web.plugin;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brivazo.url.handler.core.impl.UrlHandler;
import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;
import com.brivazo.hdp.framework.plugins.ClientPlugin;
import com.brivazo.hdp.framework.util.PluginsInjectUtil;
import com.brivazo.hdp.framework.util.WebFileHandler;
import com.brivazo.hdp.plugins.mitengine.MITWebView;
import com.brivazo.hybrid.util.HybridConfig;
import com.brivazo.utils.LegacyAnalytics;
import com.brivazo.web.ScriptInjector;

import java.util.HashMap;
import java.util.Map;

import brivazo.impl.HDPView;

import org.json.JSONObject;

public class MGClientPlugin extends ClientPlugin {

    private static final String TAG = "MGClientPlugin";

    protected Map mtcfg = new HashMap<>();
    /**
     * Set when a page starts loading and read when it finishes to compute the load duration.
     */
    public long start = 0;
    public long end = 0;

    public MGClientPlugin() {

    }

    /**
     * Dispatch compares ids case-sensitively except for onReceivedError, and the payload is cast
     * to String for the four page events. Every message, handled or not, is then forwarded to
     * super, and null is always returned.
     */
    @Override
    public Object onMessage(String id, Object data) {
        if (id.equals("onPageStarted")) {
            Log.d(TAG, "onMessage:  page started");
            onPageStarted((String) data);
        } else if (id.equals("onLoadResource")) {
            onLoadResource((String) data);
        } else if (id.equals("onPageFinished")) {
            onPageFinished((String) data);
        } else if (id.equals("onReceivedTitle")) {
            onReceivedTitle((String) data);
        } else if (id.equalsIgnoreCase("onReceivedError")) {
            sendPageLoadErrorInfo(id, data);
            onReceivedError();
        }

        super.onMessage(id, data);

        return null;
    }

    public void onReceivedTitle(final String title) {

        if (cordova.getContainerDelegate() != null) {
            cordova.getContainerDelegate().performAction("setTitleNeeded", null, title);
        }
    }

    /**
     * Both error actions are sent together, the error page first; with no delegate attached,
     * nothing is shown.
     */
    public void onReceivedError() {
        if (cordova.getContainerDelegate() != null) {
            cordova.getContainerDelegate().performAction("showErrorPage", null);
            cordova.getContainerDelegate().performAction("pageError", null);
        }

    }

    //记录页面加载时间
    public void onPageStarted(final String url) {

        start = System.currentTimeMillis();
        cordova.getContainerDelegate().performAction("recordPageStartedInfo", null);

        cordova.getContainerDelegate().performAction("showHidePage", null);

        // runOnUiThread runs the block at once when already on the UI thread and queues it
        // otherwise. These UI actions may therefore land after the initInjectjs and PIO actions
        // sent further down.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (cordova.getContainerDelegate() != null) {
                    cordova.getContainerDelegate().performAction("setTitle", null, "加载中...", "default");

                    cordova.getContainerDelegate().performAction("showProgressbar", null);

                    // Hides the progress bar 2000 ms later even if the page is still loading. The
                    // activity is rechecked because it may have finished during the delay, and any
                    // failure is printed and swallowed.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cordova != null && cordova.getActivity() != null && !cordova.getActivity().isFinishing()) {
                                if (cordova.getContainerDelegate() != null) {
                                    try {
                                        cordova.getContainerDelegate().performAction("hideProgressbar", null);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }, 2 * 1000);


                }

            }
        });

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MeiliWebContainerInterface cd = cordova.getContainerDelegate();
                if (cd != null) {
                    cd.performAction("hideRightBtn", null);
                    // Navigation bar, tab bar and background setup need a URL, so for an empty one
                    // only the right button is hidden.
                    if (!TextUtils.isEmpty(url)) {
                        cd.performAction("initNavigationBar", null, url);
                        cd.performAction("initTabBar", null, url);
                        cd.performAction("hidePageBackground", null);
                    }
                }
            }
        });

        if (cordova.getContainerDelegate() != null) {
            cordova.getContainerDelegate().performAction("initInjectjs", null, url);

            /// 在页面加载时终止PIO
            cordova.getContainerDelegate().performAction("pageOutEvent4PIO", null);

            // 设置PIO页面的url
            cordova.getContainerDelegate().performAction("setPIOUrl", null, url);

            // 在页面加载时触发PIO页面打开
            cordova.getContainerDelegate().performAction("pageInEvent4PIO", null);
        }
    }

    public void onLoadResource(String url) {

        // Fires for every loaded resource whose URL ends in one of these five extensions, so it
        // can run many times per page. A URL with a query after the extension does not match.
        if (url.endsWith(".js") || url.endsWith(".css") || url.endsWith(".webp") || url.endsWith(".jpg") ||
                url.endsWith(".png")) {
            if (cordova.getContainerDelegate() != null) {
                cordova.getContainerDelegate().performAction("execInjectJSOnPageLoading", null);
            }
        }


    }

    //记录页面加载时间
    public void onPageFinished(final String url) {

        // Posted before the URL check below, so the progress bar is hidden and the title pushed
        // even when the URL is null or empty; the title is read from the HDPView on the UI thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                MeiliWebContainerInterface cd = cordova.getContainerDelegate();
                String title = ((HDPView) webView.getView()).getTitle();

                if (cd != null) {
                    cd.performAction("hideProgressbar", null);
                    cd.performAction("setTitleNeeded", null, title);
                    cd.performAction("pageFinish", null);
                    cd.performAction("execInjectJSOnPageFinish", null);
                }

            }
        });

        if ((url == null) || (url.equals(""))) {
            return;
        }
        try {
            // Splits at an optional slash followed by '?', or at a trailing slash, so arr[0] is
            // the URL without query or trailing slash. For example, '…/p/?a=1' and '…/p/' both
            // give '…/p', and a URL with neither is kept whole.
            String[] arr = url.split("(/?\\?)|(/$)");

            if (cordova.getContainerDelegate() != null) {
                cordova.getContainerDelegate().performAction("collectTimeAndMemory", null, url);
            }

            end = System.currentTimeMillis();

            // Elapsed milliseconds since onPageStarted: a start of 1000 and an end of 3500 report
            // 2500.
            long pageStart2End = (end - start);
            collectPageLoadFinishedTime("pageStartToEnd", pageStart2End, arr[0]);

        } catch (Exception e) {
            // Any failure, including one from the delegate action, silently skips the timing
            // report.
            return;
        }
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        // UrlHandler gets the URL for its own handling, but false reports it as not taken over by
        // this plugin.
        UrlHandler.create(cordova.getActivity().getApplicationContext(), false).handleUrl(url);
        return false;
    }

    /**
     * The caller's event id goes under the type key beside time and url, and the map is tracked
     * under one fixed event code.
     */
    public void collectPageLoadFinishedTime(String enventId, long time, String url) {
        Map<String, Object> pageLoadEventMap = new HashMap<>();
        pageLoadEventMap.put("type", enventId);
        pageLoadEventMap.put("time", time);
        pageLoadEventMap.put("url", url);
        LegacyAnalytics.getInstance().trackEventWithParams("20034", pageLoadEventMap);
    }


    @Override
    protected void injectCordovaJsFile() {
        String cordovaJs = WebFileHandler.getScriptFile(cordova.getActivity(), "js/cordova.android.js");
        String pluginsJs = PluginsInjectUtil.getPluginsJs();
        // Wraps the bundled cordova and plugin scripts in an immediately invoked function that
        // returns early when window.cordova already exists, so a repeated injection does not
        // redefine it. The instanceof test ignores an HTML element exposed as window.cordova
        // through its id.
        String js = ";(function(){\n" +
                "if (window.cordova && !(window.cordova instanceof HTMLElement)) {\n" +
                "    console.log('cordova already defined');\n" +
                "    return;\n" +
                "}\n" +
                cordovaJs +
                pluginsJs + "\n" +
                "})();";
        ScriptInjector.injectScript(((MITWebView) webView.getView()), js);
    }

    /**
     * 页面加载失败信息上报
     */
    private static void sendPageLoadErrorInfo(final String id, final Object object) {

        try {
            // Only JSONObject payloads are reported. A missing errorCode, description or url key
            // makes getInt or getString throw, and the empty catch drops the report.
            if (!(object instanceof JSONObject)) {
                return;
            }

            JSONObject obj = (JSONObject) object;
            int errorCode = obj.getInt("errorCode");
            String description = obj.getString("description");
            String url = obj.getString("url");

            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("errorCode", errorCode);
            extraMap.put("description", description);
            extraMap.put("url", url);
            extraMap.put("enableHttpDns", HybridConfig.isHttpDnsEnabled() ? 1 : 0);

            LegacyAnalytics.getInstance().trackEventWithParams("021000009", extraMap);
        } catch (Throwable e) {
        }
    }
}
