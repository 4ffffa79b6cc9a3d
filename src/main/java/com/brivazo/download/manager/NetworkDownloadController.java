/*
 * Process-wide singleton that feeds download tasks into a DownloadEngine and pauses or resumes it
 * as wifi connectivity changes. startDownloads lets TaskManager pick which tasks are new. Those
 * are wrapped with their info, policy and listener and added to the engine, while the rest are
 * reported complete at once on the main thread. A BroadcastReceiver registered in the constructor
 * drives pauseAll and resumeAll through applyNetworkState.
 */
package com.brivazo.download.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brivazo.download.db.TaskManager;

import java.util.ArrayList;

/**
 * Initiate new task into thread and monitor connection status
 */
public class NetworkDownloadController {

    private static NetworkDownloadController instance;
    private Context context;
    private NetworkChangeReceiver receiver;
    private DownloadEngine engine;

    private NetworkDownloadController(Context c) {
        context = c;
        engine = new DownloadEngine(c);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.wifi.STATE_CHANGE");
        receiver = new NetworkChangeReceiver();
        // The receiver stays registered for the whole life of the singleton, using the Context
        // given to the first getInstance call.
        context.registerReceiver(receiver, filter);
    }

    public static NetworkDownloadController getInstance(Context c) {
        // Double-checked creation: only the first caller's Context is used, and later Context
        // arguments are ignored.
        if (instance == null) {
            synchronized (NetworkDownloadController.class) {
                if (instance == null) {
                    instance = new NetworkDownloadController(c);
                }
            }
        }
        return instance;
    }

    public void startDownloads(ArrayList<DownloadTask> tasks, int priority, boolean wifiOnly) {
        // TaskManager decides which tasks count as new. When it returns null, nothing is queued
        // and no listener is called.
        ArrayList<DownloadTask> newTasks = TaskManager.getInstance(context).syncTasks(tasks);
        if (newTasks != null) {
            com.ixronex.utils.LogUtils.logDebugDefault("Rowan start download");
            for (final DownloadTask task : newTasks) {
                if (task != null) {
                    DownloadInfo info = new DownloadInfo(task.getName(), task.getSavePath(), task.getMd5(), task.getUrl(), task.getGroup());
                    // Every task in this batch gets the same wifi-only flag and priority.
                    DownloadPolicy policy = new DownloadPolicy(wifiOnly, priority);
                    DownloadTaskWrapper mTask = new DownloadTaskWrapper(info, policy, task.getListener());
                    engine.add(mTask);
                }
            }
            // existing task
            tasks.removeAll(newTasks);
            // The removeAll just before this line uses DownloadTask equality, which is identity
            // since DownloadTask does not override equals. It leaves only the tasks not returned
            // as new, and it changes the list the caller passed in.
            if (!tasks.isEmpty()) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                for (final DownloadTask task : tasks) {
                    if (task != null && task.getListener() != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The URL is passed in the name slot of onDownloadComplete.
                                // Posting to the main looper runs the callback on the UI thread,
                                // even when startDownloads is called from DownloadScheduler's
                                // background thread.
                                task.getListener().onDownloadComplete(task.getUrl(), task.getSavePath());
                            }
                        });
                    }
                }

            }
        }
    }

    private void resumeAll() {
        engine.resume();
    }

    private void pauseAll() {
        engine.pause();
    }

    private void applyNetworkState(boolean online) {
        // Called only from the receiver: true after wifi connects, false after it drops.
        if (online) {
            resumeAll();
        } else {
            pauseAll();
        }
    }

    /**
     * Receiver to pick up network changes
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CONNECTIVITY_ACTION intents act. The wifi state change action the receiver is
            // also registered for falls through, as do non-wifi network types.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (info != null) {
                        // Losing wifi pauses the engine, which parks its wifi-only tasks.
                        if (info.getType() == ConnectivityManager.TYPE_WIFI && !info.isConnected()) {
                            Log.i("djdjdj", "wifi off");
                            applyNetworkState(false);
                        } else if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                            // Registering for CONNECTIVITY_ACTION can deliver the current sticky
                            // state at once; resuming on it would be redundant, so it is skipped.
                            if (isInitialStickyBroadcast()) {
                                return;
                            }
                            Log.i("djdjdj", "wifion");
                            applyNetworkState(true);
                        }
                    }
                }
            }
        }
    }
}
