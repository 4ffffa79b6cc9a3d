/*
 * Builds the web container the way a screen does and checks how it picks its kernel and serves
 * pages. openContainer creates MITContainerController with PAGE, a user-agent suffix, a cookie
 * provider and a Container, then runs onCreate. The kernel tests build MITWebView and HDPView
 * directly and set MGWebViewController's X5 flag themselves, resetting it to false in finally
 * blocks so one test's choice does not affect another's. The pull-to-refresh test sends commands
 * through the prompt bridge and reads the last URL loaded into the kernel, where the controller
 * writes the document events.
 */
package com.brivazo.hdp.plugins.mitengine.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;
import com.brivazo.hdp.mgjhdpplugin.MITContainerController;
import com.brivazo.hdp.mgjhdpplugin.RefreshWebView;
import com.brivazo.hdp.plugins.mitengine.MITWebView;

import org.apache.cordova.CordovaController;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import brivazo.impl.HDPView;
import brivazo.impl.MGWebViewController;
import brivazo.impl.android.AndroidWebView;

/**
 * The web container as the screen builds it: MITContainerController (a MeiliWebController) makes
 * its Cordova web view from config.xml, a MITWebView whose kernel HDPView.init picks, wrapped in
 * the pull-to-refresh view.
 */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    private static final String PAGE = "https://h5.shop-main.example/home/index.html";

    private Activity activity;
    private final Container container = new Container();
    private MITContainerController controller;

    @Before
    public void openContainer() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Maps a cookie domain to its cookies; for a URL on that domain they are joined as
        // sid=abc; uid=7.
        MeiliCookieProvider cookies = () -> Collections.singletonMap(".shop-main.example",
                Arrays.asList("sid=abc", "uid=7"));
        controller = new MITContainerController(activity, PAGE, "MLPF4Android/test", cookies, container);
        // Set before onCreate, so plugins that ask the container for its controller get this one.
        container.controller = controller;
        controller.onCreate(null);
    }

    @Test
    public void kernelChoiceTakesTheSystemWebViewAndForwardsToIt() {
        // Set explicitly, so this test does not depend on an earlier test's flag.
        MGWebViewController.getInstance(activity).setEnableX5(false);
        MITWebView view = new MITWebView(activity);
        assertTrue(view.getWebView() instanceof AndroidWebView);
        WebView kernel = (WebView) view.getWebView();

        view.loadUrl(PAGE);
        assertEquals(PAGE, shadowOf(kernel).getLastLoadedUrl());
        view.getWebSettings().setUserAgentString("ua/1");
        assertEquals("ua/1", kernel.getSettings().getUserAgentString());
        // The script reaches the kernel unchanged.
        view.injectScriptContent("window.x = 1;");
        assertEquals("window.x = 1;", shadowOf(kernel).getLastEvaluatedJavascript());

        MGWebViewController.getInstance(activity).setEnableX5(true);
        try {
            MITWebView x5 = new MITWebView(activity);
            assertTrue(x5.getWebView() instanceof brivazo.impl.x5.X5WebView);
            x5.loadUrl(PAGE);
            // The URL is read back from the view itself, since this kernel is not an Android
            // WebView with a shadow.
            assertEquals(PAGE, x5.getUrl());
        } finally {
            MGWebViewController.getInstance(activity).setEnableX5(false);
        }

        // not an Activity: no kernel, and every call is a no-op
        HDPView bare = new MITWebView(RuntimeEnvironment.getApplication());
        assertNull(bare.getWebView());
        bare.loadUrl(PAGE);
        assertNull(bare.getUrl());
    }

    @Test
    public void viewsMadeWithAUrlBuildTheKernelTheyAreAskedFor() {
        MGWebViewController.getInstance(activity).setEnableX5(false);
        HDPView view = new HDPView(activity, PAGE);
        assertTrue(view.getWebView() instanceof AndroidWebView);
        view.loadUrl(PAGE);
        assertEquals(PAGE, shadowOf((WebView) view.getWebView()).getLastLoadedUrl());

        // An explicit kernel type overrides the flag both ways: X5 while the flag is off, and the
        // system view while it is on.
        assertTrue(new HDPView(activity, PAGE, HDPView.CORE_TYPE_X5).getWebView() instanceof brivazo.impl.x5.X5WebView);
        MGWebViewController.getInstance(activity).setEnableX5(true);
        try {
            assertTrue(new HDPView(activity, PAGE, HDPView.CORE_TYPE_WEB).getWebView() instanceof AndroidWebView);
        } finally {
            MGWebViewController.getInstance(activity).setEnableX5(false);
        }
    }

    @Test
    public void oneBackPressGoesBackOnePage() {
        MGWebViewController.getInstance(activity).setEnableX5(false);
        MITWebView view = new MITWebView(activity);
        WebView kernel = (WebView) view.getWebView();
        shadowOf(kernel).setCanGoBack(true);
        // Both halves of the press are consumed, yet goBack runs once, so a single press never
        // goes back two pages.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(kernel).getGoBackInvocations());
    }

    @Test
    public void controllerShowsThePageWithItsUserAgentAndCookies() {
        controller.showWebPage(PAGE);
        WebView kernel = kernel();
        assertEquals(PAGE, shadowOf(kernel).getLastLoadedUrl());
        String ua = kernel.getSettings().getUserAgentString();
        // The app's suffix is followed by /ScreenWidth= in the user agent.
        assertTrue(ua, ua.contains("MLPF4Android/test/ScreenWidth="));
        assertEquals("sid=abc; uid=7", CookieManager.getInstance().getCookie("https://shop-main.example/x"));

        controller.fireDocumentEvent("titleViewClicked", "{\"a\":1}");
        // The event runs as a javascript: URL guarded by a typeof cordova check, and its data is
        // inserted as an object literal.
        assertEquals("javascript:typeof cordova == 'object' && cordova.fireDocumentEvent('titleViewClicked',{\"a\":1})",
                shadowOf(kernel).getLastLoadedUrl());
    }

    @Test
    public void aSecondPageKeepsTheAppsUserAgentOnce() {
        controller.showWebPage(PAGE);
        controller.showWebPage(PAGE);
        String ua = kernel().getSettings().getUserAgentString();
        // The first and last positions are equal only if the suffix appears exactly once after two
        // page loads.
        assertEquals(ua, ua.indexOf("MLPF4Android/test"), ua.lastIndexOf("MLPF4Android/test"));
    }

    @Test
    public void pullingTheRefreshViewFiresPullRefreshAndStopRefreshEndsIt() {
        controller.showWebPage(PAGE);
        RefreshWebView refresh = controller.getRefreshWebView();
        assertEquals(refresh, controller.getWebRootView());
        // The bridge secret that every exec call below must carry.
        int secret = Integer.parseInt(prompt("", "gap_init:"));

        // refresh is off until the page enables it
        pull(refresh);
        // While refresh is off, a pull fires nothing, so the last loaded URL is still PAGE.
        assertEquals(PAGE, shadowOf(kernel()).getLastLoadedUrl());

        exec(secret, "PullRefresh", "enable");
        assertTrue(refresh.enableFresh);
        pull(refresh);
        assertEquals("javascript:cordova.fireDocumentEvent('pullRefresh')", shadowOf(kernel()).getLastLoadedUrl());

        exec(secret, "PullRefresh", "stopRefresh");
        assertEquals("javascript:cordova.fireDocumentEvent('stopRefresh')", shadowOf(kernel()).getLastLoadedUrl());
        // the refresh is over: the 2 s timer's end finds nothing to stop
        controller.appView.loadUrl(PAGE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(PAGE, shadowOf(kernel()).getLastLoadedUrl());

        exec(secret, "PullRefresh", "disable");
        assertFalse(refresh.enableFresh);
    }

    private WebView kernel() {
        // appView's view is the MITWebView, and the kernel sits inside it.
        return (WebView) ((MITWebView) controller.appView.getView()).getWebView();
    }

    /**
     * A 500 px downward drag: pressed at y 0, moved to 40 and then 500, and released there, each
     * step 10 ms later than the one before.
     */
    private void pull(RefreshWebView view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {0, 40, 500};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, ys[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, ys[2], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, ys[2], 0));
    }

    private String prompt(String message, String defaultValue) {
        final String[] answer = {null};
        WebView kernel = kernel();
        boolean handled = shadowOf(kernel).getWebChromeClient().onJsPrompt(kernel, PAGE, message, defaultValue,
                new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult()));
        return handled ? answer[0] : null;
    }

    private void exec(int secret, String service, String action) {
        // The callback id is the service and action joined, such as PullRefreshenable; the result
        // is not read.
        prompt("[]", "gap:" + new JSONArray(Arrays.asList(secret, service, action, service + action)));
    }

    /** The screen's side: hands the plugins this controller. */
    static class Container implements MeiliWebContainerInterface {
        CordovaController controller;
        final List<String> actions = new ArrayList<>();

        @Override
        public CordovaController getCordovaController() {
            return controller;
        }

        @Override
        public boolean performAction(String action, ActionCallback callback, String... args) {
            actions.add(action);
            return true;
        }

        @Override
        public boolean performActionWithObject(String action, ActionCallback callback, Object obj) {
            actions.add(action);
            return true;
        }
    }
}
