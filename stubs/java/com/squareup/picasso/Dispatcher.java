package com.squareup.picasso;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Picasso fork's Dispatcher (see Callback): runs one hunter per cache key,
 * network loads on the priority pool (sized by the network type), local ones on serviceForCache,
 * and hands finished hunters back to Picasso on the main thread.
 */
public class Dispatcher {

    final ExecutorService service;
    final ExecutorService serviceForCache;
    /** Null: this dispatcher works on its callers' threads and has no thread of its own. */
    final Thread dispatcherThread = null;
    final Map<String, BitmapHunter> hunterMap = new LinkedHashMap<String, BitmapHunter>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Dispatcher(Context context) {
        PriorityExecutor priorityExecutor = new PriorityExecutor();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        priorityExecutor.updatePoolSize(cm == null ? null : cm.getActiveNetworkInfo());
        service = priorityExecutor;
        serviceForCache = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new Utils.PicassoThreadFactory());
    }

    synchronized void dispatchSubmit(Action action) {
        BitmapHunter hunter = hunterMap.get(action.key);
        if (hunter == null) {
            hunter = new BitmapHunter(action.picasso, action.request, action.key, action.picasso.handlerFor(action.request));
            hunter.actions.add(action);
            hunterMap.put(action.key, hunter);
            PicErrorMonitor.getInstance().onIntoQueue();
            hunter.future = hunter.isNetwork() ? service.submit(hunter) : serviceForCache.submit(hunter);
        } else {
            hunter.actions.add(action);
        }
    }

    /** Drops the action; a hunter left with no action stops if it has not started. */
    synchronized void dispatchCancel(Action action) {
        BitmapHunter hunter = hunterMap.get(action.key);
        if (hunter != null && hunter.actions.remove(action) && hunter.actions.isEmpty()
                && hunter.future != null && hunter.future.cancel(false)) {
            hunterMap.remove(action.key);
        }
    }

    void dispatchDone(final BitmapHunter hunter) {
        synchronized (this) {
            if (hunterMap.get(hunter.key) == hunter) {
                hunterMap.remove(hunter.key);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hunter.picasso.complete(hunter);
            }
        });
    }
}
