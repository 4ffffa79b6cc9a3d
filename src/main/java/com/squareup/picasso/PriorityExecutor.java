/*
 * Runs BitmapHunter tasks on a thread pool whose waiting tasks are ordered by priority and then by
 * sequence, and whose size can follow the network type. submit wraps each hunter in a comparable
 * PriorityFuture so the PriorityBlockingQueue can sort it. updatePoolSize picks a thread count
 * from the network info and applies it through setPoolSize.
 */
package com.squareup.picasso;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PriorityExecutor extends ThreadPoolExecutor {


    PriorityExecutor() {
        // Starts with 3 core and 3 maximum threads and no keep-alive. With an unbounded queue,
        // ThreadPoolExecutor never grows past the core size, so the core count is the effective
        // thread count.
        super(3, 3, 0,
                TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), new Utils.PicassoThreadFactory());
    }

    // adjusts the pool size to the current network type
    void updatePoolSize(NetworkInfo info) {

        // A null info or a network that is neither connected nor connecting gets 3 threads, the
        // same as the default.
        if (info == null || !info.isConnectedOrConnecting()) {
            // offline
            setPoolSize(3);
        } else {
            // Examples: Wi-Fi, WiMAX or Ethernet gives 4. On mobile, LTE gives 3, UMTS or CDMA
            // gives 2, and GPRS or EDGE gives 1. Any other type or subtype gives 3.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI: //wifi
                case ConnectivityManager.TYPE_WIMAX: //wimax
                case ConnectivityManager.TYPE_ETHERNET: //ethernet
                    setPoolSize(4);
                    break;
                case ConnectivityManager.TYPE_MOBILE: //mobile
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            setPoolSize(3);
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            setPoolSize(2);
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            setPoolSize(1);
                            break;
                        default:
                            setPoolSize(3);
                            break;
                    }
                    break;
                default:
                    setPoolSize(3);
                    break;
            }
        }
    }

    private void setPoolSize(int poolSize) {
        // The core size may never exceed the maximum, so a growing pool raises the maximum first.
        if (poolSize > getMaximumPoolSize()) {
            this.setMaximumPoolSize(poolSize);
        }
        // Shrinking works in the opposite order: e.g. from 4 to 1 the core drops to 1 before the
        // maximum does, so the maximum never goes below the core.
        this.setCorePoolSize(poolSize);
        this.setMaximumPoolSize(poolSize);
    }


    @Override
    public Future<?> submit(Runnable task) {
        // The cast makes submit accept only BitmapHunter tasks; any other Runnable fails with
        // ClassCastException before anything is queued.
        PriorityFuture<?> future = new PriorityFuture<Object>((BitmapHunter) task);
        execute(future);
        return future;
    }

    /**
     * Popping order：
     * <p/>
     * 1. High -> Normal -> Low
     * 2. FIFO if same priority
     */
    private static final class PriorityFuture<T> extends FutureTask<BitmapHunter>
            implements Comparable {
        private final BitmapHunter runnable;

        @Override
        public int compareTo(Object another) {
            @SuppressWarnings("unchecked") PriorityFuture<T> other =
                    (PriorityFuture<T>) another;
            return comparePriority(other);
        }

        public PriorityFuture(BitmapHunter runnable) {
            super(runnable, null);
            this.runnable = runnable;
        }

        /**
         * A negative result puts this future first. Equal priorities compare sequence numbers, so
         * the smaller sequence runs first. Otherwise the higher ordinal wins; e.g. ordinals 2
         * against 0 give 0 - 2 = -2, so this one is taken first.
         */
        public int comparePriority(PriorityFuture<T> another) {
            Picasso.Priority me = this.runnable.getPriority();
            Picasso.Priority other = another.runnable.getPriority();
            return me == other ? this.runnable.sequence - another.runnable.sequence
                    : other.ordinal() - me.ordinal();
        }
    }

}
