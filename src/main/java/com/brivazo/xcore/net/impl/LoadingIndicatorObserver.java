/*
 * Counts the page's text requests under way. It shows a centered spinner when the count goes from
 * 0 to 1 and hides it when the count returns to 0. Image requests are not counted. The count
 * changes under the object lock, while the view work is posted through HandlerDispatcher.
 */
package com.brivazo.xcore.net.impl;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brivazo.jscore.thread.HandlerDispatcher;
import com.brivazo.xcore.net.NetObserver;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.NetWantedType;
import com.brivazo.xcore.ui.CoreContext;

/**
 * Shows a spinner over the page while any of its text requests is under way.
 */
public class LoadingIndicatorObserver implements NetObserver {
    private final CoreContext context;
    private int running;
    private ProgressBar indicator;

    public LoadingIndicatorObserver(CoreContext context) {
        this.context = context;
    }

    @Override
    public synchronized void onTaskStart(NetTask task) {
        if (task.getRequest().getWantedType() == NetWantedType.STRING && ++running == 1) {
            show(true);
        }
    }

    @Override
    public synchronized void onTaskEnd(NetTask task) {
        // The running > 0 check stops a task that started before reset from driving the count
        // below zero when it ends.
        if (task.getRequest().getWantedType() == NetWantedType.STRING && running > 0 && --running == 0) {
            show(false);
        }
    }

    @Override
    public synchronized void reset() {
        running = 0;
        show(false);
    }

    private void show(final boolean visible) {
        HandlerDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Without an Activity there is no window to add the spinner to.
                if (!(context.getContext() instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) context.getContext();
                if (indicator == null) {
                    // The spinner is created on the first show only, added to the window's decor
                    // view, and reused after that.
                    if (!visible) {
                        return;
                    }
                    indicator = new ProgressBar(activity);
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(indicator,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}
