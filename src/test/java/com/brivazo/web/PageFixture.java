package com.brivazo.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;
import com.brivazo.hdp.mgjhdpplugin.MITContainerController;
import com.brivazo.hdp.plugins.mitengine.MITWebView;

import org.apache.cordova.CordovaController;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page in the web container as the screen builds it: MITContainerController over the system
 * kernel, its plugins from config.xml. The screen's side records the container actions the
 * plugins ask for; the page's side is driven as the kernel's clients see it.
 */
public class PageFixture implements MeiliWebContainerInterface {

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final MITContainerController controller;
    /** The actions asked for, in order, and the arguments each one last came with. */
    public final List<String> actions = new ArrayList<>();
    public final Map<String, List<Object>> args = new HashMap<>();
    private int secret = -1;
    private int nextCallback;

    public PageFixture(String url) {
        controller = new MITContainerController(activity, url, "MLPF4Android/test",
                () -> Collections.singletonMap("https://h5.shop-main.example", Arrays.asList("sid=abc")), this);
        controller.onCreate(null);
        controller.showWebPage(url);
    }

    public WebView kernel() {
        return (WebView) ((MITWebView) controller.appView.getView()).getWebView();
    }

    public void started(String url) {
        shadowOf(kernel()).getWebViewClient().onPageStarted(kernel(), url, null);
    }

    public void finished(String url) {
        shadowOf(kernel()).getWebViewClient().onPageFinished(kernel(), url);
    }

    /** Whether the container keeps the page from navigating there itself. */
    public boolean navigate(String url) {
        return shadowOf(kernel()).getWebViewClient().shouldOverrideUrlLoading(kernel(), url);
    }

    /** What the container answers to the page's GET of a resource; null: the network's. */
    public WebResourceResponse request(String url) {
        return shadowOf(kernel()).getWebViewClient().shouldInterceptRequest(kernel(), new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    /** cordova.exec as cordova.js sends it through prompt(); the JS the native side ran last. */
    public String exec(String service, String action, String argsJson) {
        if (secret < 0) {
            secret = Integer.parseInt(prompt("", "gap_init:"));
        }
        prompt(argsJson, "gap:" + new JSONArray(Arrays.asList(secret, service, action, service + nextCallback++)));
        return shadowOf(kernel()).getLastEvaluatedJavascript();
    }

    private String prompt(String message, String defaultValue) {
        final String[] answer = {null};
        shadowOf(kernel()).getWebChromeClient().onJsPrompt(kernel(), kernel().getUrl(), message, defaultValue,
                new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult()));
        return answer[0];
    }

    @Override
    public CordovaController getCordovaController() {
        return controller;
    }

    @Override
    public boolean performAction(String action, ActionCallback callback, String... values) {
        actions.add(action);
        args.put(action, new ArrayList<>(Arrays.asList((Object[]) values)));
        return true;
    }

    @Override
    public boolean performActionWithObject(String action, ActionCallback callback, Object obj) {
        actions.add(action);
        args.put(action, new ArrayList<>(Collections.singletonList(obj)));
        return true;
    }
}
