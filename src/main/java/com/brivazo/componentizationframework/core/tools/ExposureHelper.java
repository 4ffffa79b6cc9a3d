/*
 * Keeps a weak reference to the activity that last resumed, updated by application-wide lifecycle
 * callbacks that initActLifecycleCallback registers once. Until that call, and after the tracked
 * activity pauses, getResumedActivity returns null. The single shared instance holds both the flag
 * and the reference, so every caller sees one state.
 */
package com.brivazo.componentizationframework.core.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows which screen is in front (once registered with the application), for exposure events.
 */
public final class ExposureHelper {

    private static final ExposureHelper INSTANCE = new ExposureHelper();

    private boolean mRegistered;
    /**
     * Starts as an empty reference, so getResumedActivity yields null rather than failing before
     * any activity has resumed.
     */
    private WeakReference<Activity> mResumed = new WeakReference<>(null);

    private ExposureHelper() {
    }

    public static ExposureHelper getInstance() {
        return INSTANCE;
    }

    /** Registers the lifecycle callbacks with the context's application, once. */
    public synchronized void initActLifecycleCallback(Context context) {
        // Returns without registering when registration is already done, when there is no context,
        // or when its application context isn't an Application; the flag is set only on the path
        // that registers.
        if (mRegistered || context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        mRegistered = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        mResumed = new WeakReference<>(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Clears only when the paused activity is still the tracked one: if B
                        // resumed before A's pause arrives, B stays tracked.
                        if (mResumed.get() == activity) {
                            mResumed = new WeakReference<>(null);
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }

    /** The screen in front, or null. */
    public Activity getResumedActivity() {
        return mResumed.get();
    }
}
