/*
 * Drives Cordova plugins through the same prompt channel the page uses. openPage builds an
 * Activity, parses config.xml, wraps an AndroidWebView kernel in MITWebViewEngine and
 * CordovaWebViewImpl, loads PAGE, and reads the bridge secret from a gap_init prompt. exec then
 * sends one gap: prompt per call, carrying the secret, service, action and a callback id, with the
 * arguments as the prompt message. It reads back the JavaScript the native side evaluated and
 * compares it with strings built by result and ok. RecordingContainer stands for the screen and
 * keeps the actions plugins request, in order, so tests can check side effects that never reach
 * the page.
 */
package com.brivazo.hdp.mgjhdpplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.analytics.StoreProbe;
import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;
import com.brivazo.hdp.plugins.mitengine.MITWebViewEngine;
import com.brivazo.hybrid.util.UrlFilter;
import com.brivazo.track.TrackSession;
import com.brivazo.web.plugin.MGWhitelistPlugin;
import com.ixronex.eventbus.EventBusHolder;
import com.squareup.otto.Subscribe;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaController;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import brivazo.impl.android.AndroidWebView;

/**
 * The plugins as a page calls them: cordova.js's prompt() calls reach the system kernel's chrome
 * client, go through the engine and the bridge to the plugin named in res/xml/config.xml, and the
 * plugin's result comes back as the cordova.callbackFromNative call the page runs. The screen is a
 * recording container (the app's screen, WebViewActivity, is not in the build yet).
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private static final String PAGE = "https://h5.shop-main.example/home/index.html";

    private Activity activity;
    private final RecordingContainer container = new RecordingContainer();
    private CordovaWebViewImpl cordovaWebView;
    private WebView kernel;
    /**
     * Every gap: call has to carry this value returned by gap_init.
     */
    private int secret;
    /**
     * Makes each callback id unique, for example Storage0 and then Storage1, so the evaluated
     * script can be matched to the call that produced it.
     */
    private int nextCallback;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(activity);
        AndroidWebView view = new AndroidWebView(activity);
        kernel = view;
        cordovaWebView = new CordovaWebViewImpl(new MITWebViewEngine(view));
        cordovaWebView.init(new CordovaInterfaceImpl(activity, container), config.getPluginEntries(),
                config.getPreferences());
        cordovaWebView.loadUrl(PAGE);
        // The gap_init prompt answers with the secret as decimal text.
        secret = Integer.parseInt(prompt("", "gap_init:"));
    }

    @Test
    public void storagePluginSetsGetsAndRemovesAValue() {
        assertEquals(ok("OK"), exec("Storage", "CDVSetValueForKey", "[\"token\",\"abc\"]"));
        assertEquals(ok("abc"), exec("Storage", "CDVGetValueForKey", "[\"token\"]"));
        assertEquals("abc", activity.getSharedPreferences("SP4StoragePlugin", 0).getString("token", null));

        assertEquals(ok("OK"), exec("Storage", "CDVRemoveValueForKey", "[\"token\"]"));
        // Once removed, the key reads back as success with a null payload, not as an error.
        assertEquals(result(true, 1, "null"), exec("Storage", "CDVGetValueForKey", "[\"token\"]"));
        // a value that is not a string, and an unknown action
        assertEquals(result(false, 9, "\"ERROR\""), exec("Storage", "CDVSetValueForKey", "[\"n\",1]"));
        assertEquals(result(false, 9, "\"ERROR\""), exec("Storage", "CDVClear", "[]"));
    }

    @Test
    public void progressPluginShowsAndHidesTheContainersProgress() {
        exec("Progress", "showProgress", "[]");
        exec("Progress", "hideProgress", "[]");
        // The container receives one request per call, in call order.
        assertEquals(Arrays.asList("showProgressbar", "hideProgressbar"), container.actions);

        assertEquals(result(false, 7, "\"INVALID_ACTION\""), exec("Progress", "spin", "[]"));
    }

    @Test
    public void ptpPluginAnswersTheTrackingChannel() {
        TrackSession.getInstance().setChannel("home_banner");
        assertEquals(ok("home_banner"), exec("Ptp", "getPtpUrl", "[]"));
    }

    @Test
    public void trackerPluginSendsAnEventAndAPageTrace() {
        AnalyticsFixture.start();
        // The second argument is itself JSON text, escaped inside the argument array.
        assertEquals(ok("OK"), exec("Tracker", "sendEvent", "[\"Click\",\"{\\\"item\\\":123}\"]"));
        // Waits until a stored analytics record holds the event; "Click" is recorded under the id
        // h5_click, with the item field from the JSON text.
        AnalyticsFixture.waitFor(() -> StoreProbe.contents().stream()
                .anyMatch(c -> c.contains("\"eid\":\"h5_click\"") && c.contains("\"item\":123")));
        // With the second argument missing, the call fails with status 9.
        assertEquals(result(false, 9, "\"ERROR\""), exec("Tracker", "sendEvent", "[\"Click\"]"));

        assertEquals(ok("OK"), exec("Tracker", "trace",
                "[\"https://h5.shop-main.example/a\",\"2\",[\"exp1\"],true]"));
        // trace reaches the screen as pEventCustomTrack with a Map; it sits at index 0 because
        // sendEvent asked the container for nothing.
        assertEquals("pEventCustomTrack", container.actions.get(0));
        Map<?, ?> trace = (Map<?, ?>) container.objects.get(0);
        assertEquals(Arrays.asList("exp1"), trace.get("abtestList"));
        assertEquals(true, trace.get("force"));
        // A URL with the ftp scheme is rejected with status 9 and the plugin's own message.
        assertEquals(result(false, 9, "\"url参数不合格\""), exec("Tracker", "trace", "[\"ftp://x\",\"2\",[],true]"));
    }

    @Test
    public void globalNotificationPluginPostsNotificationsOnTheAppBus() {
        List<Intent> posted = new ArrayList<>();
        // An Otto subscriber for Intents; unregistering it in finally keeps it off the app bus
        // even when an assertion inside fails.
        Object subscriber = new Object() {
            @Subscribe
            public void onEvent(Intent intent) {
                posted.add(intent);
            }
        };
        EventBusHolder.getBus().register(subscriber);
        try {
            assertEquals(ok("OK"), exec("MGJGlobalNotification", "sendNotification", "[\"login\",\"x\"]"));
            // The results of these two calls are not checked; only the intents they post are.
            exec("MGJGlobalNotification", "registerNotification", "[\"cartChanged\"]");
            exec("MGJGlobalNotification", "removeNotification", "[\"cartChanged\"]");
        } finally {
            EventBusHolder.getBus().unregister(subscriber);
        }
        assertEquals(3, posted.size());
        assertEquals("login", posted.get(0).getAction());
        // The extra's key is a fixed prefix followed by the event name: event_from_web_prefix plus
        // login.
        assertEquals("x", posted.get(0).getStringExtra("event_from_web_prefixlogin"));
        assertEquals("event_register_web_event", posted.get(1).getAction());
        assertEquals("cartChanged", posted.get(1).getStringExtra("key_web_event_name"));
        assertEquals("event_remove_web_event", posted.get(2).getAction());
        // too few arguments
        assertEquals(result(false, 7, "\"INVALID_ACTION\""),
                exec("MGJGlobalNotification", "sendNotification", "[\"login\"]"));
    }

    @Test
    public void whitelistPluginAllowsNavigationsAndRefusesBlacklistedOnes() {
        // Paths under /closed/ become blacklisted for the following navigations.
        UrlFilter.getInstance().setPatterns(Arrays.asList("https://h5.shop-main.example/closed/*"));
        assertTrue(cordovaWebView.getPluginManager().getPlugin("MGWhitelist") instanceof MGWhitelistPlugin);

        // false means the kernel loads the URL itself, and the container is not involved.
        assertFalse(shadowOf(kernel).getWebViewClient().shouldOverrideUrlLoading(kernel, "https://h5.shop-main.example/p"));
        assertTrue(container.actions.isEmpty());
        // an origin off the white list is not loaded in the container
        assertTrue(shadowOf(kernel).getWebViewClient().shouldOverrideUrlLoading(kernel, "https://other.example/p"));
        assertTrue(container.actions.isEmpty());

        assertTrue(shadowOf(kernel).getWebViewClient().shouldOverrideUrlLoading(kernel,
                "https://h5.shop-main.example/closed/sale.html"));
        // A blacklisted URL is stopped too, but the container is told to hide its progress and
        // then show its error page.
        assertEquals(Arrays.asList("hideProgressbar", "showErrorPage"), container.actions);
    }

    // --- the page ---

    /** What the chrome client answers to the page's prompt(message, defaultValue); null: not handled. */
    private String prompt(String message, String defaultValue) {
        // The result's callback stores the string the chrome client confirmed, so answer stays
        // null unless the prompt was answered.
        final String[] answer = {null};
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        boolean handled = shadowOf(kernel).getWebChromeClient().onJsPrompt(kernel, PAGE, message, defaultValue, result);
        return handled ? answer[0] : null;
    }

    /** cordova.exec as cordova.js sends it; returns the JS the native side ran for its callback. */
    private String exec(String service, String action, String args) {
        // Returns null when the last evaluated script lacks this call's id, so a script left by an
        // earlier call is never taken as this call's result.
        String callbackId = service + (nextCallback++);
        prompt(args, "gap:" + new JSONArray(Arrays.asList(secret, service, action, callbackId)));
        String js = shadowOf(kernel).getLastEvaluatedJavascript();
        String quotedId = "\"" + callbackId + "\"";
        return js != null && js.contains(quotedId) ? js.replace(quotedId, "ID") : null;
    }

    private static String result(boolean success, int status, String message) {
        // Builds the callback line with keepCallback false; for example result(false, 7,
        // "\"INVALID_ACTION\"") gives
        // cordova.callbackFromNative(ID,false,7,["INVALID_ACTION"],false);
        return "cordova.callbackFromNative(ID," + success + "," + status + ",[" + message + "],false);";
    }

    private static String ok(String value) {
        // Quotes the value as a JSON string: ok("abc") expects ["abc"] with success true and
        // status 1.
        return result(true, 1, "\"" + value + "\"");
    }

    /** The screen's side of the container protocol: the actions the plugins asked for. */
    static class RecordingContainer implements MeiliWebContainerInterface {
        /**
         * performAction and performActionWithObject both record the action name, and objects
         * records only the second kind's payloads. The controller is always null and the args and
         * callbacks are ignored.
         */
        final List<String> actions = new ArrayList<>();
        final List<Object> objects = new ArrayList<>();

        @Override
        public CordovaController getCordovaController() {
            return null;
        }

        @Override
        public boolean performAction(String action, ActionCallback callback, String... args) {
            actions.add(action);
            return true;
        }

        @Override
        public boolean performActionWithObject(String action, ActionCallback callback, Object obj) {
            actions.add(action);
            objects.add(obj);
            return true;
        }
    }
}
