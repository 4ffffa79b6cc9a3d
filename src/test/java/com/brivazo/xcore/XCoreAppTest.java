/*
 * Runs the XCore path against stub servers and checks three things. First, how the app controller
 * decides whether a page opens in XCore, using the Houston whitelist and a local preference
 * switch. Second, that XCoreWebView loads a page and reports events to analytics. Third, that the
 * log console shows page output when debug is on. Outcome collects the parse callbacks, and ask
 * sets the URL and waits for the first result.
 */
package com.brivazo.xcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.analytics.StoreProbe;
import com.brivazo.houstonsdk.HoustonCenter;
import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.xcore.util.LogConsole;
import com.brivazo.xcore.webView.ParserXcCallBack;
import com.brivazo.xcore.webView.XCoreWebView;
import com.brivazo.xcore.xc.IndexXc;
import com.brivazo.xcoreapp4mgj.XCoreAppController;
import com.brivazo.xcoreapp4mgj.whitelist.UrlWhitelist;
import com.ixronex.utils.MGPreferenceManager;
import com.selbevio.app.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.MwpGateway;
import stubs.server.XcoreServer;

@RunWith(RobolectricTestRunner.class)
public class XCoreAppTest {

    /** What a load of the .xc index ended with: "ok <title>" or "no <reason>". */
    static class Outcome implements ParserXcCallBack {
        /**
         * Synchronized because the callbacks can come from a thread other than the one that polls.
         */
        final List<String> results = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSuccess(IndexXc indexXc) {
            results.add("ok " + indexXc.getTitle());
        }

        @Override
        public void onFailed(IndexXc indexXc, String errorMsg) {
            results.add("no " + errorMsg);
        }
    }

    /**
     * The URL is set first because shouldUseXcore takes no URL; ask returns when the list is no
     * longer empty, so only the first result is sure to be there.
     */
    private static Outcome ask(XCoreAppController controller, String url) {
        Outcome outcome = new Outcome();
        controller.setUrl(url);
        controller.shouldUseXcore(null, outcome);
        XCoreFixture.waitFor(() -> !outcome.results.isEmpty());
        return outcome;
    }

    @Test
    public void houstonWhitelistDecidesWhichPagesOpenInXCore() {
        MwpGateway gateway = MwpGateway.start();
        String page = XcoreServer.start().pageUrl("demo");
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        RemoteImpl.getInstance().setCustomUrl(gateway.url());
        XCoreAppController controller = XCoreAppController.getInstance(RuntimeEnvironment.getApplication());
        // The stub page URL carries _xcore=1; without that parameter the URL is not marked for
        // XCore.
        assertTrue(controller.urlContainXcoreSymbol(page));
        assertFalse(controller.urlContainXcoreSymbol(page.replace("_xcore=1", "")));

        // until Houston has synced, no page is whitelisted
        assertEquals("[no Houston 配置该页面不打开 XCore]", ask(controller, page).results.toString());
        assertFalse(controller.enableXCore());

        HoustonCenter.setup();
        XCoreFixture.waitFor(() -> UrlWhitelist.getInstance().isWhitelistEnabled());
        assertEquals("[ok XCore demo]", ask(controller, page).results.toString());
        // enableXCore is true right after a positive answer and is reset by being read.
        assertTrue(controller.enableXCore());
        assertFalse("the answer is used once", controller.enableXCore());

        // A page the stub does not serve fails; only its prefix is checked because the reason text
        // is not fixed.
        assertTrue(ask(controller, page.replace("demo", "absent")).results.get(0).startsWith("no "));
        // The enable_xcore preference refuses even a whitelisted page; at the end it and the
        // custom gateway URL are set back so later tests start from defaults.
        MGPreferenceManager.getInstance().setBoolean("enable_xcore", false);
        assertEquals("[no 手动关闭 xcore]", ask(controller, page).results.toString());
        MGPreferenceManager.getInstance().setBoolean("enable_xcore", true);
        RemoteImpl.getInstance().setCustomUrl(null);
    }

    @Test
    public void xcoreWebViewLoadsThePageAndStatsReachAnalytics() throws Exception {
        AnalyticsFixture.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XCoreWebView web = new XCoreWebView(activity);
        activity.setContentView(web);
        String page = XcoreServer.start().pageUrl("demo");
        web.loadUrl(page);
        // The title is set only after the page has loaded, so the test uses it as the load signal.
        XCoreFixture.waitFor(() -> "XCore demo".equals(web.getTitle()));
        assertEquals(page, web.getUrl());
        assertEquals("3", web.getVersion());
        // The user agent starts with the engine name and version 3, which getVersion also reports.
        assertTrue(web.getWebSettings().getUserAgentString().startsWith("XCore/3"));
        // Analytics writes are asynchronous, so the store is polled for an event with eid
        // 032000003 that names this page; after that, 032000004 only has to be present.
        AnalyticsFixture.waitFor(() -> StoreProbe.contents().stream().anyMatch(
                c -> c.contains("\"eid\":\"032000003\"") && c.contains(page)));
        assertTrue(StoreProbe.contents().stream().anyMatch(c -> c.contains("\"eid\":\"032000004\"")));
    }

    @Test
    public void logConsoleShowsThePageLogWhenDebugIsOn() throws Exception {
        // Log output is appended to the file named by LOGCAT_FILE, with autoflush on, so the run's
        // log can be read afterwards.
        ShadowLog.stream = new PrintStream(new FileOutputStream(System.getenv("LOGCAT_FILE"), true), true);
        // commit, not apply, writes the debug flag before the page is created.
        RuntimeEnvironment.getApplication().getSharedPreferences(LogConsole.xcorePrefsName, Context.MODE_PRIVATE)
                .edit().putBoolean(LogConsole.debugKey, true).commit();
        XCoreFixture page = new XCoreFixture();
        page.load("demo");
        ViewGroup decor = (ViewGroup) page.activity.getWindow().getDecorView();
        ListView lines = null;
        // The console is a LinearLayout in the decor view, and its second child is the list of log
        // lines; if there are several, the last one wins.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof LinearLayout) {
                lines = (ListView) ((ViewGroup) decor.getChildAt(i)).getChildAt(1);
            }
        }
        ListView log = lines;
        // The test passes once any line starts with the page's console message.
        XCoreFixture.waitFor(() -> {
            for (int i = 0; i < log.getAdapter().getCount(); i++) {
                if (log.getAdapter().getItem(i).toString().startsWith("xcore-console: demo loaded")) {
                    return true;
                }
            }
            return false;
        });
    }
}
