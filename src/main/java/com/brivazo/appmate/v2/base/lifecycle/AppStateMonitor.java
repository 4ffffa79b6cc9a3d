/*
 * Forwards two kinds of app-wide events to a single Listener: broadcasts for the system
 * close-dialogs action or a custom action, and activity resumes. The constructor registers this
 * object on the application context for both, and release() must later undo both registrations.
 * The Listener's isShowing() decides which callback may fire: broadcasts reach onHostBack only
 * while it returns true, and resumes reach onAppResumed only while it returns false.
 */
package com.brivazo.appmate.v2.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * <p>
 * 监听系统事件（home按下、宿主返回）以及Activity生命周期
 * </p>
 */
public class AppStateMonitor extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

    public Application application;

    public Listener listener;

    /**
     * With a null context nothing is registered and both fields stay null, so no callbacks arrive
     * and release() does nothing.
     */
    public AppStateMonitor(Context ctx, Listener listener) {
        if (ctx == null) {
            return;
        }

        application = (Application) ctx.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.mogugujie.appmate.hostactback");

        application.registerReceiver(this, filter);
        this.listener = listener;
    }

    /**
     * Both registered actions are handled the same way; the intent itself is not inspected.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener != null && listener.isShowing()){
            listener.onHostBack();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(listener != null && !listener.isShowing()){
            listener.onAppResumed();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void release(){
        if(application != null){
            application.unregisterReceiver(this);
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    public interface Listener{
        boolean isShowing();
        void onHostBack();
        void onAppResumed();
    }
}
