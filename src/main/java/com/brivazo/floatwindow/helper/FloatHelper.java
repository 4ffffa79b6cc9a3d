/*
 * Registers itself with the application on construction and keeps a count of started activities.
 * The count's first rise from 0 and its return to 0 are the only points that reach HomeListener.
 * The application keeps calling this object until release unregisters it.
 */
package com.brivazo.floatwindow.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app goes to the background (no activity of it started any more: the user went
 * home) and when it comes back, from the application's activity lifecycle.
 */
public class FloatHelper implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private HomeListener homeListener;
    /**
     * Starts at 0, so an activity already started before construction is never counted.
     */
    private int startedActivities;

    public FloatHelper(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void setHomeListener(HomeListener homeListener) {
        this.homeListener = homeListener;
    }

    public void release() {
        application.unregisterActivityLifecycleCallbacks(this);
        // Dropping the listener as well means a callback still in flight cannot reach it.
        homeListener = null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count, so only the step from 0 to 1 reports leaving
        // home. The counter moves even while no listener is set.
        if (startedActivities++ == 0 && homeListener != null) {
            homeListener.onLeaveHome();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard stops the count going below zero when an activity started before registration
        // stops. Only a decrement that reaches 0 reports entering home.
        if (startedActivities > 0 && --startedActivities == 0 && homeListener != null) {
            homeListener.onEnterHome();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface HomeListener {
        void onEnterHome();

        void onLeaveHome();
    }
}
