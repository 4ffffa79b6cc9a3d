/*
 * Shows one toast for the first failed text request and then stays quiet until reset. Successful
 * requests and image requests never toast. onTaskStart does nothing since only the ending state
 * matters.
 */
package com.brivazo.xcore.net.impl;

import android.widget.Toast;

import com.brivazo.jscore.thread.HandlerDispatcher;
import com.brivazo.xcore.net.NetObserver;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.NetWantedType;
import com.brivazo.xcore.ui.CoreContext;

/**
 * Tells the user, once until reset, when a text request of the page fails.
 */
public class ToastErrorObserver implements NetObserver {
    private final CoreContext context;
    private boolean shown;

    public ToastErrorObserver(CoreContext context) {
        this.context = context;
    }

    @Override
    public void onTaskStart(NetTask task) {
    }

    @Override
    public synchronized void onTaskEnd(NetTask task) {
        if (task.getErrorMessage() == null || task.getRequest().getWantedType() != NetWantedType.STRING || shown) {
            return;
        }
        // Set under the lock before posting, so failures that end at the same time still give only
        // one toast.
        shown = true;
        HandlerDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (context.getContext() != null) {
                    Toast.makeText(context.getContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public synchronized void reset() {
        shown = false;
    }
}
