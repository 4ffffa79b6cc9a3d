/*
 * Bridges local broadcasts of warnings and errors into AppMate. registerBroadcast sets up a single
 * receiver, and unregisterBroadcast releases it. Each intent on ACTION_WARNING becomes a log item
 * dispatched through AppMateManager, which carries its tag, msg and level extras.
 */
package com.brivazo.appmate.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brivazo.appmate.core.AppMateManager;
import com.brivazo.appmate.data.MGJAppMateLogItem;
import com.ixronex.utils.ApplicationContextGetter;

/**
 * Receives the warnings and errors that LogUtils.reportWarn/reportError broadcast locally and
 * hands each on as a log item of the "error" (level ERROR) or "warn" provider.
 */
public class WarningHelper {

    public static final String ACTION_WARNING = "com.brivazo.broadcast.warning";

    private BroadcastReceiver receiver;

    public void registerBroadcast() {
        // A second registerBroadcast does nothing, so the receiver is never registered twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String level = intent.getStringExtra("level");
                // Only the exact level "ERROR" goes to "error". Any other level, including a
                // missing extra (null), goes to "warn".
                String provider = "ERROR".equals(level) ? "error" : "warn";
                AppMateManager.getInstance().dispatchLogItem(new MGJAppMateLogItem(provider,
                        intent.getStringExtra("tag"), intent.getStringExtra("msg"), level));
            }
        };
        // LocalBroadcastManager delivers only intents sent inside this process, on the application
        // context.
        LocalBroadcastManager.getInstance(ApplicationContextGetter.instance().get())
                .registerReceiver(receiver, new IntentFilter(ACTION_WARNING));
    }

    public void unregisterBroadcast() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ApplicationContextGetter.instance().get()).unregisterReceiver(receiver);
            // Clearing the field lets registerBroadcast register a fresh receiver later.
            receiver = null;
        }
    }
}
