/*
 * Fixed-size thread pool with an unbounded queue. Its submitThrottled drops a task when the
 * previous accepted one came less than delay ms earlier.
 */
package com.brivazo.houstonsdk;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThrottledExecutor extends ThreadPoolExecutor {

    public static int poolSize = 1;

    public long lastSubmitTime = 0;

    ThrottledExecutor() {
        super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), new UpgradeThreadFactory());
    }

    public Future<?> submitThrottled(Runnable task, long delay) {
        if (task == null) {
            throw new NullPointerException();
        }

        long now = System.currentTimeMillis();

        // The first call always passes. If the last call was accepted at 100000 ms, a call at
        // 130000 with delay 60000 returns null.
        if (lastSubmitTime != 0 && now - lastSubmitTime < delay) {
            return null;
        } else {
            lastSubmitTime = System.currentTimeMillis();
            return submit(task);
        }
    }
}
