/*
 * Singleton that passes app start, stop and session events to the service registered as app_state.
 * The service is fetched on every call, so one registered later is picked up. When none is found,
 * the calls do nothing and isEnabled answers true.
 */
package com.brivazo.tracking.service;

import android.content.Context;

import com.brivazo.tracking.AppStateListener;

public class AppStateManager implements AppStateListener {
    private static AppStateManager instance;

    public static AppStateManager getInstance() {
        if (instance == null) {
            synchronized (AppStateManager.class) {
                if (instance == null) {
                    instance = new AppStateManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onAppStart() {
        // With no service the start event is dropped and not kept for later, unlike the queue in
        // EventCollectionManager.
        AppStateListener state = AnalyticsServiceProxy.getInstance().getAppState();
        if (state == null) {
            return;
        }

        state.onAppStart();
    }

    @Override
    public void onAppStop() {
        AppStateListener state = AnalyticsServiceProxy.getInstance().getAppState();
        if (state == null) {
            return;
        }
        state.onAppStop();
    }

    @Override
    public void onSessionStart(Context ctx, String showedActivity) {
        AppStateListener state = AnalyticsServiceProxy.getInstance().getAppState();
        if (state == null) {
            return;
        }
        state.onSessionStart(ctx, showedActivity);
    }

    @Override
    public void onSessionEnd(Context ctx, String resumedActivity) {
        AppStateListener state = AnalyticsServiceProxy.getInstance().getAppState();
        if (state == null) {
            return;
        }
        state.onSessionEnd(ctx, resumedActivity);
    }

    @Override
    public boolean isEnabled() {
        AppStateListener state = AnalyticsServiceProxy.getInstance().getAppState();
        if (state == null) {
            // default is true
            return true;
        }

        return state.isEnabled();
    }
}
