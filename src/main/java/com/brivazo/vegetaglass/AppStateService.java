/*
 * Keeps a foreground flag and reports its flips to a callback, driven by the host's lifecycle
 * hooks. onAppStart reports 0 and clears the flag once the process loses foreground importance.
 * onAppStop reports 1 if the flag was clear, then sets it, and isEnabled returns the flag.
 */
package com.brivazo.vegetaglass;

import android.app.ActivityManager;
import android.content.Context;

import com.brivazo.commanager.service.MGService;
import com.brivazo.tracking.AppStateListener;
import com.brivazo.utils.AppEnvironment;

import java.util.List;

public class AppStateService extends MGService implements AppStateListener {

    /**
     * Created lazily on the first getInstance call; the private constructor leaves no other way to
     * build one.
     */
    private static AppStateService instance;
    /**
     * Starts false, so the first onAppStop reports 1 to a set callback.
     */
    private boolean foreground;
    private AppStateListener.AppStateCallback listener;

    public static AppStateService getInstance() {
        if (instance == null) {
            instance = new AppStateService();
        }
        return instance;
    }

    private AppStateService() {
    }

    @Override
    public void onSessionStart(Context context, String sessionId) {

    }

    @Override
    public void onSessionEnd(Context context, String sessionId) {

    }

    @Override
    public void onAppStart() {
        if (!isAppInForeground()) {
            // 切到后台
            if (foreground && listener != null) {
                listener.onStateChanged(0);
            }
            foreground = false;
        }
    }

    @Override
    public void onAppStop() {
        if (!foreground) {
            // 切到前台
            if (listener != null) {
                listener.onStateChanged(1);
            }
        }
        foreground = true;
    }

    /**
     * A null context counts as foreground, so onAppStart then does nothing, and a null process
     * list counts as background. Only the process named after the package, at
     * IMPORTANCE_FOREGROUND, qualifies.
     */
    private boolean isAppInForeground() {
        Context context = AppEnvironment.getInstance().getContext();
        if (context == null) {
            return true;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        if (procInfos == null) {
            return false;
        }
        String mainProcessName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.processName.equals(mainProcessName)
                && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        return foreground;
    }

}
