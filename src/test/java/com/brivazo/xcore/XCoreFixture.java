package com.brivazo.xcore;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.mgpermission.PermissionManager;
import com.brivazo.xcore.ui.CoreContextManager;
import com.brivazo.xcore.ui.XCoreView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.XcoreServer;

/**
 * An XCore page the way a host shows one: the engine started, an XCoreView as an activity's
 * content, pages from the local XCore server.
 */
final class XCoreFixture {
    final XcoreServer server = XcoreServer.start();
    final Application app = RuntimeEnvironment.getApplication();
    final Activity activity;
    final XCoreView view;

    XCoreFixture() {
        PermissionManager.init(app);
        CoreContextManager.initialize(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new XCoreView(app, activity);
        activity.setContentView(view);
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            idle(16);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Loads page name and waits until its JS has run and the load event fired. */
    void load(String name) throws InterruptedException {
        view.loadBundleUrl(server.pageUrl(name));
        waitFor(() -> {
            try {
                return "true".equals(js("typeof events == 'object' && events.loaded"));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The value of a script run in the page, as text. */
    String js(String script) throws InterruptedException {
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        view.loadScriptData(script, value -> {
            result[0] = value;
            done.countDown();
        });
        assertTrue("no answer to " + script, done.await(5, TimeUnit.SECONDS));
        return result[0];
    }

    /** The views of the page's root element, in order. */
    List<View> rootViews() {
        List<View> views = new ArrayList<>();
        ViewGroup body = (ViewGroup) view.getChildAt(0);
        if (body.getChildCount() > 0 && body.getChildAt(0) instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) body.getChildAt(0);
            for (int i = 0; i < root.getChildCount(); i++) {
                views.add(root.getChildAt(i));
            }
        }
        return views;
    }
}
