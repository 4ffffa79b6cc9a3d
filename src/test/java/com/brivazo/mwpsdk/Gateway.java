package com.brivazo.mwpsdk;

import static org.junit.Assert.assertTrue;

import com.selbevio.app.AppInitializer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;

import stubs.server.MwpGateway;

/**
 * Starts the gateway replacement and the app's start-up (AppInitializer), then points the client's
 * custom URL at the replacement.
 */
public final class Gateway {

    public static MwpGateway start() {
        MwpGateway gateway = MwpGateway.start();
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        RemoteImpl.getInstance().setCustomUrl(gateway.url());
        gateway.setClockOffsetMillis(0);
        return gateway;
    }

    /** Waits for the latch while letting the main looper run the callbacks. */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("no callback in time", latch.getCount() == 0);
    }

    private Gateway() {
    }
}
