/*
 * Runs only the first Runnable ever posted, on the posting thread. state goes from 0 to 1 by
 * compareAndSet, then to 2 when that run ends, normally or by exception. Posts arriving while it
 * runs block until it finishes and then return without running their own Runnable, and later posts
 * return at once.
 */
package com.brivazo.android.dispatchqueue.serial;

import com.brivazo.android.dispatchqueue.Poster;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SerialExecutor implements Poster {

    private AtomicInteger state = new AtomicInteger(0); // 0 initial, 1 running, 2 done

    private final Lock lock = new ReentrantLock();
    private final Condition idle = lock.newCondition();

    @Override
    public void post(final Runnable runnable) {

        if (state.compareAndSet(0, 1)) {
            // first change state to 1
            try {
                runnable.run();
            } finally {
                state.set(2);
                try {
                    lock.lock();
                    idle.signalAll();
                } finally {
                    lock.unlock();
                }
            }
        } else if (state.get() == 1) {
            try {
                lock.lock();
                // had lock, check state again.
                while (state.get() == 1) {
                    idle.awaitUninterruptibly();
                }
            } finally {
                lock.unlock();
            }
        }
    }
}
