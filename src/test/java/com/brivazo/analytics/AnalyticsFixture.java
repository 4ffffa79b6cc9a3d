package com.brivazo.analytics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.brivazo.commanager.MGJComManager;
import com.brivazo.mgpermission.PermissionManager;
import com.brivazo.tracking.service.EventCollectionManager;
import com.ixronex.utils.MGInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.LogCollector;

/**
 * Brings analytics up the way the app does: commanager loads the component config, the first
 * service request creates vegetaglass's ComEntry, whose init starts the pipeline. The uploader is
 * pointed at the local log collector. Started once per test process (the pipeline is a set of
 * singletons); a debug build, so the event validator is on.
 */
public final class AnalyticsFixture {

    private AnalyticsFixture() {
    }

    public static LogCollector start() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        LogCollector collector = LogCollector.start();
        collector.clear();
        NetworkUploader.customUrl = collector.url();
        PermissionManager.init(app);
        MGInfo.initDid("did-test");
        MGJComManager.instance().init(app, null);
        EventCollectionManager.getInstance();
        return collector;
    }

    /** Runs the main looper (where HTTP answers arrive) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
