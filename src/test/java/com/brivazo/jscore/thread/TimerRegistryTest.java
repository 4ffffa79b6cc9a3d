/*
 * Checks that TimerRegistry runs a timeout once and an interval repeatedly until it is removed, on
 * a LoopThread that has a ThreadTimer added. The callbacks are Rhino functions that count into the
 * script globals once and many. Registry calls run on the loop thread through onLoop, which posts
 * a task and waits up to five seconds for it to finish. The loop is quit after each test.
 */
package com.brivazo.jscore.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivazo.jscore.core.JSFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimerRegistryTest {

    private final LoopThread loop = new LoopThread();
    private final ThreadTimer timer = new ThreadTimer();
    private final TimerRegistry registry = new TimerRegistry();
    /**
     * Built by the first script call and reused afterwards, so both functions increment globals in
     * the same scope.
     */
    private Scriptable scope;

    private JSFunction script(String name) {
        // Rhino needs an entered Context to evaluate code; the exit in finally keeps enter and
        // exit balanced.
        Context cx = Context.enter();
        try {
            if (scope == null) {
                scope = cx.initStandardObjects();
                cx.evaluateString(scope, "var once = 0, many = 0;"
                        + "function timeout() { once++; } function interval() { many++; }", "t.js", 1, null);
            }
            return new JSFunction(scope, (Function) scope.get(name, scope));
        } finally {
            Context.exit();
        }
    }

    private int count(String name) {
        // Rhino gives numbers back as a Number object, so intValue turns it into a count.
        return ((Number) scope.get(name, scope)).intValue();
    }

    private void onLoop(Runnable task) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // If the task throws, the latch never counts down, so the await below fails after five
        // seconds.
        loop.post(() -> { task.run(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @After
    public void stop() {
        // Quitting is posted, not called, so it runs on the loop thread after any tasks already
        // queued.
        loop.post(loop::quit);
    }

    @Test
    public void timeoutFiresOnceIntervalRepeatsUntilRemoved() throws Exception {
        JSFunction timeout = script("timeout");
        JSFunction interval = script("interval");
        // The timer is added before the loop starts.
        loop.addTimer(timer);
        loop.start();
        final int[] ids = new int[2];
        onLoop(() -> {
            ids[0] = registry.addTimeout(timer, timeout, 10);
            ids[1] = registry.addInterval(timer, interval, 10);
        });
        // A null function is refused with -1.
        assertEquals(-1, registry.addTimeout(timer, null, 10));
        // With a 10 ms delay, 300 ms leaves time for the timeout's single run and at least 3
        // interval runs, with some slack for scheduling.
        Thread.sleep(300);
        assertEquals(1, count("once"));
        assertTrue("interval ran " + count("many"), count("many") >= 3);

        // removeTimeout also takes the id of an interval.
        onLoop(() -> registry.removeTimeout(timer, ids[1]));
        int many = count("many");
        Thread.sleep(150);
        // This empty task makes sure any run already queued before the removal has finished before
        // the count is compared.
        onLoop(() -> { });
        assertEquals(many, count("many"));
        assertEquals(1, count("once"));
    }
}
