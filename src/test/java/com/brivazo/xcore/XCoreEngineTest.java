/*
 * Robolectric tests of the XCore engine. Most of them drive a page through XCoreFixture, which
 * runs a script in an XCoreView and polls the main looper until a condition holds. The tests check
 * four things: that initialize starts a JS thread and hands out idle contexts, that a script's
 * value comes back as text and can reach a registered Java object, that the demo page's requests
 * and timers complete, and that the host callbacks hear page loads, missing indexes and a bundle
 * that fails to compile. Two small unit checks cover one-shot JS callbacks and an image URL of
 * null.
 */
package com.brivazo.xcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.analytics.StoreProbe;
import com.brivazo.jscore.core.JSFunction;
import com.brivazo.xcore.intercept.WebViewCallbacks;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.CoreContextManager;
import com.brivazo.xcore.util.ImageUrlProcessor;
import com.brivazo.xcore.util.JSCallbackHolder;
import com.brivazo.xcore.xc.IndexXc;
import com.brivazo.xcore.xc.IndexXcCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The Robolectric runner supplies the Android classes and a main looper whose clock only moves
 * when the fixture idles it.
 */
@RunWith(RobolectricTestRunner.class)
public class XCoreEngineTest {

    /** A Java object as a page sees it. */
    public static class Greeter {
        /**
         * The default shows in the first greet call, "Hi Ann from nobody", before any script sets
         * a name.
         */
        private String name = "nobody";

        public String greet(String who) {
            return "Hi " + who + " from " + name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * A fixed value lets the test tell that reading greeter.calls went through this getter; it
         * comes back as the text "7".
         */
        public int getCalls() {
            return 7;
        }
    }

    /** What the host is told about its page. */
    static class Recorder extends WebViewCallbacks {
        /**
         * Synchronized because the test thread polls size() and contents while the engine adds
         * entries, possibly from another thread.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onPageFinished(String pageUrl) {
            calls.add("finished " + pageUrl);
        }

        @Override
        public void onPageStarted(String pageUrl) {
            calls.add("started " + pageUrl);
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            // The exact "error code description url" format is what the missing-index test
            // compares against.
            calls.add("error " + errorCode + " " + description + " " + failingUrl);
        }
    }

    @Test
    public void initializeStartsTheJsThreadAndAnIdleContext() {
        // Must run before getIdleContext; the readiness flag checked next is a static field of
        // CoreContextManager.
        CoreContextManager.initialize(RuntimeEnvironment.getApplication());
        assertTrue("the v8core stand-in is loaded", CoreContextManager.sIsV8CoreLibReady);
        // Every request here passes true; each call is expected to give a new context, yet
        // contexts taken on the main thread run on one shared JS thread.
        CoreContext idle = CoreContextManager.getIdleContext(RuntimeEnvironment.getApplication(), true);
        assertTrue(idle.getThread().isAlive());
        assertTrue(idle.getThread().getName().startsWith("JSThread"));
        CoreContext next = CoreContextManager.getIdleContext(RuntimeEnvironment.getApplication(), true);
        CoreContext third = CoreContextManager.getIdleContext(RuntimeEnvironment.getApplication(), true);
        assertNotSame(idle, next);
        // Uses == because the same Thread object must back both contexts, not merely one with an
        // equal name.
        assertTrue("main-thread contexts share the JS thread", next.getThread() == third.getThread());
    }

    @Test
    public void scriptsReturnTheirValueAndJavaObjectsAreReachable() throws Exception {
        // Each fixture starts the local server and puts a fresh XCoreView into a new activity.
        XCoreFixture page = new XCoreFixture();
        assertEquals("42", page.js("6 * 7"));
        // A reference to an undefined name throws in the script; js still gets an answer, null, so
        // its latch counts down instead of timing out.
        assertNull("a script that throws gives no value", page.js("nothing.here"));

        // Registered under the global name greeter before any script uses it.
        page.view.addJavascriptInterface(new Greeter(), "greeter");
        assertEquals("Hi Ann from nobody", page.js("greeter.greet('Ann')"));
        // Assigning greeter.name inside the script changes the Java field, so the greet call later
        // in the same script already sees Cy.
        assertEquals("Hi Bo from Cy", page.js("greeter.name = 'Cy'; greeter.greet('Bo')"));
        // The int from getCalls is formatted as "7", not "7.0".
        assertEquals("7", page.js("greeter.calls"));
    }

    @Test
    public void requestsReachTheServerAndTimersFire() throws Exception {
        XCoreFixture page = new XCoreFixture();
        // load returns only once the demo page reports events.loaded as true.
        page.load("demo");
        // Each poll advances the looper clock 16 ms so page timers can fire; the page itself
        // counts one timeout and three ticks.
        XCoreFixture.waitFor(() -> js(page, "events.timeouts + ',' + events.ticks").equals("1,3"));

        // The response arrives asynchronously, so the callback stores it on window and the test
        // waits until typeof got becomes "object".
        page.js("request('GET', 'api/echo?item=12', function (r) { window.got = r; })");
        XCoreFixture.waitFor(() -> js(page, "typeof got").equals("object"));
        // The echo endpoint reflects the method and the parsed query, so item=12 comes back as
        // got.query.item.
        assertEquals("GET 12", page.js("got.method + ' ' + got.query.item"));
        // Checks the user agent prefix the engine sends with page requests.
        assertTrue(page.js("got.agent").startsWith("XCore/3 XCoreAPI/9"));

        page.js("request('POST', 'api/echo', function (r) { window.posted = r; })");
        XCoreFixture.waitFor(() -> js(page, "typeof posted").equals("object"));
        assertEquals("POST", page.js("posted.method"));

        // A file the server lacks still calls the callback, with an error text naming the 404
        // status.
        page.js("request('GET', 'absent.json', function (r) { window.failed = r; })");
        XCoreFixture.waitFor(() -> js(page, "typeof failed").equals("object"));
        assertTrue(page.js("failed.error").contains("404"));
    }

    @Test
    public void hostHearsThePageLoadAndAMissingIndex() throws Exception {
        XCoreFixture page = new XCoreFixture();
        Recorder recorder = new Recorder();
        // The recorder is set before loading so that no callback is missed.
        page.view.setXCoreViewClient(recorder);
        String url = page.server.pageUrl("demo");
        page.load("demo");
        // A good page is expected to produce exactly two callbacks.
        XCoreFixture.waitFor(() -> recorder.calls.size() == 2);
        // The pinned order has finished before started, as the engine reports them.
        assertEquals("[finished " + url + ", started " + url + "]", recorder.calls.toString());

        XCoreFixture other = new XCoreFixture();
        Recorder missing = new Recorder();
        other.view.setXCoreViewClient(missing);
        String absent = other.server.pageUrl("absent");
        // Calls loadBundleUrl directly, because load would wait for events.loaded on a page that
        // never runs.
        other.view.loadBundleUrl(absent);
        XCoreFixture.waitFor(() -> !missing.calls.isEmpty());
        // A missing index gives one error callback with code 400, a fixed description and the
        // failing URL, and nothing else.
        assertEquals("[error 400 加载失败 " + absent + "]", missing.calls.toString());

        XCoreFixture newer = new XCoreFixture();
        Recorder future = new Recorder();
        newer.view.setXCoreViewClient(future);
        // The index of the "future" page is rejected as well; only the 400 prefix is checked.
        newer.view.loadBundleUrl(newer.server.pageUrl("future"));
        XCoreFixture.waitFor(() -> !future.calls.isEmpty());
        assertTrue(future.calls.get(0).startsWith("error 400"));
    }

    @Test
    public void aBundleThatDoesNotRunIsReportedByItsOwnUrl() throws Exception {
        // Starts the analytics capture so StoreProbe can read what the engine logs.
        AnalyticsFixture.start();
        XCoreFixture page = new XCoreFixture();
        Recorder recorder = new Recorder();
        page.view.setXCoreViewClient(recorder);
        // pageUrl ends in "<name>.html?_xcore=1", so the replace calls below turn it into sibling
        // URLs on the same server.
        String url = page.server.pageUrl("broken-pre");
        // the echo answer is JSON, which does not run as a script
        String pre = url.replace("broken-pre.html?_xcore=1", "api/echo");
        String main = url.replace("broken-pre.html?_xcore=1", "second.js");
        IndexXc index = new IndexXc();
        index.setPrejsbundle(pre);
        index.setJsbundle(main);
        // With an index cached under the page URL, the view uses it: the pre bundle is the echo
        // JSON and the main bundle is a working script.
        IndexXcCache.getInstance().put(url, index);
        page.view.loadBundleUrl(url);
        // The page still reports finished even though its pre bundle failed to compile.
        XCoreFixture.waitFor(() -> recorder.calls.contains("finished " + url));
        XCoreFixture.waitFor(() -> StoreProbe.contents().stream().anyMatch(c -> c.contains("compile error")));
        // The compile error must name the pre bundle's URL, and no entry may blame second.js.
        assertTrue(StoreProbe.contents().stream().anyMatch(c -> c.contains("compile error") && c.contains("api/echo")));
        assertTrue(StoreProbe.contents().stream().noneMatch(c -> c.contains("compile error") && c.contains("second.js")));
    }

    @Test
    public void aOneShotCallbackFiresOnlyOnce() {
        // Enters a Rhino context on the test thread; the finally block exits it even when an
        // assert fails.
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            // The script sets the global n to 0 and evaluates to a function that increments it, so
            // the result can be cast to Function.
            Function count = (Function) cx.evaluateString(scope, "n = 0; (function () { n++; })", "once", 1, null);
            JSCallbackHolder holder = new JSCallbackHolder("tap");
            // true marks the callback one-shot: after two invokeAll calls, n is 1, not 2.
            holder.addCallback(new JSFunction(scope, count), true);
            holder.invokeAll();
            holder.invokeAll();
            // Rhino may hold n as a Double, so the value is read through Number.intValue instead
            // of being cast to Integer.
            assertEquals(1, ((Number) scope.get("n", scope)).intValue());
        } finally {
            Context.exit();
        }
    }

    @Test
    public void anImageWithoutAUrlResolvesToNoUrl() {
        ImageUrlProcessor images = ImageUrlProcessor.getInstance();
        // The result of a resolve with a real URL is not checked here; only the null case below is
        // asserted.
        images.resolve("http://img.test/a.jpg", 300, (Map<String, String>) null);
        // The cast chooses the overload that takes a Map; a null URL must give null rather than
        // throw.
        assertNull(images.resolve(null, 300, (Map<String, String>) null));
    }

    /**
     * Lambdas passed to waitFor cannot throw the checked InterruptedException, so it is rethrown
     * as an AssertionError that fails the test.
     */
    private static String js(XCoreFixture page, String script) {
        try {
            return page.js(script);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
