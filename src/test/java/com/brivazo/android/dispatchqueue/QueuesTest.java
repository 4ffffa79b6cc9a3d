/*
 * Checks the dispatch queues under Robolectric: global, serial, pool and main queues run submitted
 * blocks on the expected threads, in order where the type demands it and after a requested delay,
 * and an RxJava scheduler built on them moves work off the caller's thread. Each test submits
 * callables and reads the result through the returned Future with a timeout, so a queue that never
 * runs a block fails the test instead of hanging it.
 */
package com.brivazo.android.dispatchqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brivazo.android.awesome.schedulers.DispatchQueueSchedulers;
import com.brivazo.android.dispatchqueue.queue.GlobalQueuePriority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class QueuesTest {

    @Test
    public void globalQueueRunsWorkAndKnowsItsQueue() throws Exception {
        final Queue2 queue = Queues.globalQueue(GlobalQueuePriority.HIGH);
        // currentQueue, called inside the block, must name the queue that is running it rather
        // than the test thread's queue.
        Future<Queue2> seen = queue.submit(Queues::currentQueue);
        assertSame(queue, seen.get(5, TimeUnit.SECONDS));
        // A global queue's worker thread does not count as the main queue.
        assertFalse(queue.submit(Queues::isOnMainQueue).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void serialQueueKeepsOrder() throws Exception {
        Queue2 queue = Queues.newQueue("serial-test", QueueType.SERIAL);
        // Synchronized because the adds run on the queue's thread while the asserts read on the
        // test thread.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        for (int i = 0; i < 50; i++) {
            final int n = i;
            // async returns no Future, so the test cannot wait on these blocks directly.
            queue.async(() -> order.add(n));
        }
        // An empty block submitted last runs only after the 50 before it on a serial queue, so
        // once its Future completes every add has happened.
        queue.submit(() -> null).get(5, TimeUnit.SECONDS);
        for (int i = 0; i < 50; i++) {
            assertEquals(i, (int) order.get(i));
        }
    }

    @Test
    public void poolQueueRunsBlocksSideBySide() throws Exception {
        Queue2 queue = Queues.newPoolQueue("pool-test", 2);
        // Each block counts the latch down once and then waits for the other's count; await
        // returns true only if both blocks are running at the same time, otherwise false after
        // five seconds.
        final CountDownLatch both = new CountDownLatch(2);
        Future<Boolean> a = queue.submit(() -> { both.countDown(); return both.await(5, TimeUnit.SECONDS); });
        Future<Boolean> b = queue.submit(() -> { both.countDown(); return both.await(5, TimeUnit.SECONDS); });
        assertTrue(a.get(5, TimeUnit.SECONDS));
        assertTrue(b.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void delayedBlockWaitsForItsDelay() throws Exception {
        long start = System.nanoTime();
        Future<Long> ran = Queues.globalQueue(GlobalQueuePriority.DEFAULT)
                .submit(System::nanoTime, 200, TimeUnit.MILLISECONDS);
        // Both readings come from System.nanoTime, so if the block waited the difference is at
        // least 200 ms; a run at start plus 210 ms gives 210.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(ran.get(5, TimeUnit.SECONDS) - start) >= 200);
    }

    @Test
    public void mainQueueRunsOnTheMainLooper() throws Exception {
        // Robolectric runs the test on the main looper's thread, so the test itself counts as
        // being on the main queue.
        assertTrue(Queues.isOnMainQueue());
        assertSame(Queues.mainQueue(), Queues.currentQueue());
        final Thread[] ranOn = new Thread[1];
        Future<Boolean> onMain = Queues.mainQueue().submit(() -> {
            ranOn[0] = Thread.currentThread();
            return Queues.isOnMainQueue();
        });
        // Idling the main looper runs the posted block on this thread before the Future is read.
        ShadowLooper.idleMainLooper();
        assertTrue(onMain.get(1, TimeUnit.SECONDS));
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void rxSchedulerRunsObservableOnQueue() {
        // fromCallable records the name of whichever thread runs it; subscribeOn moves that to the
        // io scheduler and toBlocking().single() waits for the one value.
        String thread = Observable.fromCallable(() -> Thread.currentThread().getName())
                .subscribeOn(DispatchQueueSchedulers.io())
                .toBlocking().single();
        // The thread name is passed as the failure message, so a failing run shows which thread
        // ran the callable.
        assertTrue(thread, thread.contains("RXJAVA-IO"));
        assertNotEquals(Thread.currentThread().getName(), thread);
    }
}
