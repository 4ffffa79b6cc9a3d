/*
 * Single lazily created queue bound to Android's main Looper; it reports Integer.MAX_VALUE as its
 * maximum concurrency instead of a finite limit.
 */
package com.brivazo.android.dispatchqueue.queue;

import android.os.Looper;

import com.brivazo.android.dispatchqueue.Queue2;

public class MainQueue extends LooperQueue {

    private static Queue2 instance;

    public static synchronized Queue2 getInstance() {
        if (instance == null) {
            instance = new MainQueue();
        }
        return instance;
    }

    private MainQueue() {
        super(Looper.getMainLooper());
    }

    @Override
    public int getMaxConcurrency() {
        return Integer.MAX_VALUE;
    }
}
