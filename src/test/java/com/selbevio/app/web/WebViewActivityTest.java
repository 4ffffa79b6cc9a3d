package com.selbevio.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.commanager.MGJComManager;
import com.brivazo.entity.SerilizableMap;
import com.brivazo.entity.TabBarItem;
import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;
import com.brivazo.hybrid.util.HybridConfig;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.RemoteLogin;
import com.brivazo.web.appmate.page.XCoreIndexPage;
import com.brivazo.web.appmate.session.SessionManager;
import com.ixronex.eventbus.EventBusHolder;
import com.selbevio.app.AppInitializer;
import com.selbevio.app.R;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.BundleServer;
import stubs.server.CdnServer;
import stubs.server.LogCollector;
import stubs.server.MwpGateway;

/**
 * The app's screen as the launcher starts it, against the server replacements: the gateway (the
 * config center and mce), the CDN (the config's web lists) and the offline packages' server.
 * The config center is one per process, so the first test makes the app's first start.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebViewActivityTest {

    static final String DEFAULT_PAGE = "https://h5.app.example/home/index.html";
    static final String SALE_PAGE = "https://h5.shop-main.example/act/sale.html";

    private Application app;
    private MwpGateway gateway;
    private LogCollector collector;

    @Before
    public void servers() {
        app = RuntimeEnvironment.getApplication();
        gateway = startServers();
        collector = AnalyticsFixture.start();
    }

    /** The server replacements the screen calls, and the settings that point the app at them. */
    static MwpGateway startServers() {
        MwpGateway gateway = MwpGateway.start();
        AppInitializer.gatewayUrl = gateway.url();
        gateway.proxyCdnHosts();
        CdnServer.start();
        AppInitializer.bundleConfigUrl = BundleServer.start().configUrl();
        return gateway;
    }

    /** Whether the analytics collector got an event of the type with the value. */
    private boolean received(String type, String key, String value) {
        return collector.events().stream().anyMatch(e -> type.equals(e.type) && value.equals(e.get(key)));
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private WebViewActivity launch(String url) {
        return launch(app, url);
    }

    static WebViewActivity launch(Application app, String url) {
        Intent intent = new Intent(app, WebViewActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The system web view under the container's kernel (X5's wraps one here). */
    static WebView kernel(WebViewActivity activity) {
        return find(activity.webView.appView.getView(), WebView.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String loaded(WebViewActivity activity) {
        return shadowOf(kernel(activity)).getLastLoadedUrl();
    }

    /** The shown texts of the screen. */
    static List<String> texts(View view, List<String> into) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    static List<String> texts(WebViewActivity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    /** Records the answers of the container actions. */
    static final class Answers implements MeiliWebContainerInterface.ActionCallback {
        final List<String> answers = new ArrayList<>();

        @Override
        public void onActionSuccess(String action) {
            answers.add(action + " ok");
        }

        @Override
        public void onActionFail(String action, String reason) {
            answers.add(action + " failed: " + reason);
        }

        String last() {
            return answers.isEmpty() ? null : answers.get(answers.size() - 1);
        }
    }

    @Test
    public void a_startRunsTheStartUpThenLoadsTheDefaultPageAWhitelistedOneAndRefusesOthers() {
        // the launcher with no URL: the app's start-up runs in the screen's onCreate
        WebViewActivity first = launch(null);
        assertTrue(MGJComManager.instance().isInited());
        assertEquals("MLPF4Android/NAXTest/1", EasyRemote.getMState().getUserAgent());
        // the config center syncs from the gateway and names the web lists on the CDN
        waitFor(() -> HybridConfig.getWhiteList() != null);
        assertTrue(HybridConfig.getWhiteList().contains("app.example"));

        // the next start shows the default page, its host on the served whitelist
        WebViewActivity home = launch(null);
        assertEquals(DEFAULT_PAGE, loaded(home));
        assertFalse(texts(home).contains("加载失败"));

        // a url extra on the whitelist (a fixed host) is loaded in the container
        WebViewActivity sale = launch(SALE_PAGE + "?from=test");
        assertEquals(SALE_PAGE + "?from=test", loaded(sale));

        // one off the whitelist: no container, the error view and the title "加载失败"
        WebViewActivity refused = launch("https://h5.evil.example/phish.html");
        assertNull(refused.webView);
        assertEquals("加载失败", refused.getTitleText().getText().toString());
        assertTrue(texts(refused).contains(app.getString(R.string.web_error_text)));
    }

    @Test
    public void b_containerActionsChangeTheScreenOrSendTheirEventAndAnswer() {
        Answers answers = new Answers();
        WebViewActivity screen = launch(SALE_PAGE);

        assertTrue(screen.performAction("setTitle", answers, "Spring sale"));
        assertEquals("setTitle ok", answers.last());
        assertEquals("Spring sale", screen.getTitleText().getText().toString());

        screen.performAction("showProgressbar", answers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("showProgressbar ok", answers.last());
        assertTrue(((View) screen.getProgress()).isShown());
        screen.performAction("hideProgressbar", answers);
        assertFalse(((View) screen.getProgress()).isShown());

        // the navigation bar from the page's x_* parameters
        assertTrue(screen.performAction("initNavigationBar", answers, SALE_PAGE + "?x_navtitle=Sale&x_rtitle=Rules"));
        assertEquals("initNavigationBar ok", answers.last());
        assertEquals("Sale", screen.getTitleText().getText().toString());
        assertTrue(texts(screen).contains("Rules"));
        assertFalse(screen.performAction("initNavigationBar", answers));
        assertEquals("initNavigationBar failed: args is null", answers.last());

        // the tab bar needs the config center's tab bar list: the first ask only starts its fetch
        assertFalse(screen.performAction("initTabBar", answers, SALE_PAGE));
        assertEquals("initTabBar failed: 设置TabBar失败", answers.last());

        // the error page: no answer, the error view and its title
        assertFalse(screen.performAction("showErrorPage", answers));
        assertEquals("加载失败", screen.getTitleText().getText().toString());
        assertTrue(texts(screen).contains(app.getString(R.string.web_error_text)));

        // page events: the page's own, and the page-in of a PIO url
        assertTrue(screen.performAction("pEventTrack", answers, "h5.sale.1"));
        assertEquals("pEventTrack ok", answers.last());
        waitFor(() -> received("p", "url", SALE_PAGE));
        assertTrue(screen.performAction("setPIOUrl", answers, "https://h5.shop-main.example/act/pio.html"));
        screen.performAction("pageInEvent4PIO", answers);
        waitFor(() -> received("pio", "url", "https://h5.shop-main.example/act/pio.html"));

        // scripts the config center names for this page, at load start and finish
        waitFor(() -> HybridConfig.getJsInject() != null);
        WebViewActivity next = launch(SALE_PAGE);
        next.performAction("initInjectjs", answers, SALE_PAGE);
        next.performAction("execInjectJSOnPageLoading", answers);
        assertEquals("javascript:(function () { document.documentElement.setAttribute('data-app', 'selbevio'); })()",
                loaded(next));
        next.performAction("execInjectJSOnPageFinish", answers);
        assertEquals("javascript:(function () { window.appReady && window.appReady(); })()", loaded(next));
    }

    @Test
    public void c_loginSyncsCookiesAndReloadsAndRegisteredWebEventsReachThePage() {
        WebViewActivity home = launch(null);
        WebView kernel = kernel(home);
        // the page went out with the session of the app's start-up
        assertEquals("uid=uid; sid=sid", shadowOf(kernel).getLastAdditionalHttpHeaders().get("Cookie"));

        // a new session: its cookies, and the page again with them
        RemoteLogin.get().onLoginSuccess(new RemoteLogin.LoginInfo("u-2", "s-2"));
        EventBusHolder.getBus().post(new Intent("event_login_success"));
        assertEquals("uid=u-2; sid=s-2", CookieManager.getInstance().getCookie(DEFAULT_PAGE));
        assertEquals(DEFAULT_PAGE, loaded(home));
        assertEquals("uid=u-2; sid=s-2", shadowOf(kernel).getLastAdditionalHttpHeaders().get("Cookie"));

        // a page registers a web event; the app's next such event is fired into it, once
        EventBusHolder.getBus().post(new Intent("event_register_web_event").putExtra("key_web_event_name", "cartChanged"));
        EventBusHolder.getBus().post(new Intent("cartChanged").putExtra("event_from_web_prefixcartChanged", "{\"count\":2}"));
        String fired = "javascript:typeof cordova == 'object' && cordova.fireDocumentEvent('cartChanged',{\"count\":2})";
        assertEquals(fired, loaded(home));
        home.webView.loadUrl(DEFAULT_PAGE);
        EventBusHolder.getBus().post(new Intent("cartChanged").putExtra("event_from_web_prefixcartChanged", "{\"count\":3}"));
        assertEquals(DEFAULT_PAGE, loaded(home));
        // one removed again is not fired; extras without the page's key go as the bundle's JSON
        EventBusHolder.getBus().post(new Intent("event_register_web_event").putExtra("key_web_event_name", "follow"));
        EventBusHolder.getBus().post(new Intent("event_remove_web_event").putExtra("key_web_event_name", "follow"));
        EventBusHolder.getBus().post(new Intent("follow").putExtra("id", "7"));
        assertEquals(DEFAULT_PAGE, loaded(home));
        EventBusHolder.getBus().post(new Intent("event_register_web_event").putExtra("key_web_event_name", "follow"));
        EventBusHolder.getBus().post(new Intent("follow").putExtra("id", "7"));
        assertEquals("javascript:typeof cordova == 'object' && cordova.fireDocumentEvent('follow',{\"id\":\"7\"})",
                loaded(home));
    }

    @Test
    public void d_anInjectEntryWithAWhitelistAndNoBlacklistIsInjected() throws Exception {
        waitFor(() -> HybridConfig.getJsInject() != null);
        Field jsInject = HybridConfig.class.getDeclaredField("jsInject");
        jsInject.setAccessible(true);
        Object served = jsInject.get(null);
        // a served entry with a whitelist and no blacklist
        jsInject.set(null, "[{\"whiteRegURL\": [\"https://h5\\\\.shop-main\\\\.example/act/\"],"
                + " \"jsConfig\": {\"content\": \"window.appReady();\", \"hook\": \"loadstart\", \"isDebug\": false}}]");
        try {
            WebViewActivity screen = launch(SALE_PAGE);
            screen.performAction("initInjectjs", new Answers(), SALE_PAGE);
            screen.performAction("execInjectJSOnPageLoading", new Answers());
            assertEquals("javascript:(function () { window.appReady(); })()", loaded(screen));
        } finally {
            jsInject.set(null, served);
        }
    }

    @Test
    public void e_tabBarItemsHandedOnInTheMapExtraAreShownWithoutARequest() {
        Answers answers = new Answers();
        WebViewActivity screen = launch(SALE_PAGE);
        // the config center's tab bar list comes with its first use
        screen.performAction("initTabBar", null, SALE_PAGE);
        waitFor(() -> HybridConfig.getTabbarUrl() != null);

        // the items a former page handed on in the "map" extra: shown at once, no request
        TabBarItem home = new TabBarItem();
        home.setText("Home");
        home.setUrl("https://h5.shop-main.example/act/home.html");
        TabBarItem me = new TabBarItem();
        me.setText("Me");
        me.setUrl("https://h5.shop-main.example/act/me.html");
        HashMap<String, ArrayList<TabBarItem>> items = new HashMap<>();
        items.put("4001", new ArrayList<>(Arrays.asList(home, me)));
        SerilizableMap map = new SerilizableMap();
        map.setMap(items);
        WebViewActivity next = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", SALE_PAGE).putExtra("map", map)).setup().get();
        next.performAction("initTabBar", answers, SALE_PAGE);
        assertNotNull(next.tabBarView);
        assertTrue(texts(next).containsAll(Arrays.asList("Home", "Me")));
    }

    @Test
    public void f_appMatesXCorePageFollowsTheScreenInFront() {
        // the AppMate panel's XCore page follows the web screens
        XCoreIndexPage page = new XCoreIndexPage(new Bundle());
        page.initSection();
        try {
            WebViewActivity screen = launch(SALE_PAGE);
            // it listens to the screen's page info and console
            assertNotNull(screen.getWebEventListener());
            assertNotNull(screen.getAppMateListener());
            // the screen in front is the page's current one, with its URL
            assertEquals(SALE_PAGE, SessionManager.getInstance().getLastUrl());
            assertEquals(SALE_PAGE, screen.getCurrentUrl());
        } finally {
            page.pageClose();
        }
    }

    @Test
    public void g_aPioPageIsEnteredAgainWhenTheScreenResumes() {
        String pio = "https://h5.shop-main.example/act/resumed.html";
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", SALE_PAGE)).setup();
        WebViewActivity screen = controller.get();
        screen.performAction("setPIOUrl", new Answers(), pio);
        screen.performAction("pageInEvent4PIO", new Answers());
        waitFor(() -> received("pio", "url", pio));
        controller.pause().resume();
        // the page-out at pause and the page-in at resume both go as page events with firstIn 0
        waitFor(() -> collector.events().stream().filter(e -> "pio".equals(e.type) && pio.equals(e.get("url"))
                && "i".equals(e.get("ioFlag")) && "0".equals(e.get("firstIn"))).count() == 2);
    }
}
