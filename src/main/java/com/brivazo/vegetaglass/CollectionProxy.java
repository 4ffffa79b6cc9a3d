/*
 * Deprecated lazily created singleton whose app-state and session callbacks each pass their
 * arguments unchanged to the AppStateManager singleton. The context given to getInstance is not
 * used.
 */
package com.brivazo.vegetaglass;

import android.content.Context;

import com.brivazo.tracking.AppStateListener;
import com.brivazo.tracking.service.AppStateManager;

@Deprecated
public class CollectionProxy implements AppStateListener {
    private static CollectionProxy instance ;

    public static CollectionProxy getInstance(Context context) {
        // peekInstance returns null until getInstance has run once.
        if (instance == null) {
            instance = new CollectionProxy();
        }

        return instance;
    }

    public static CollectionProxy peekInstance() {
        return instance;
    }

    @Override
    public void onAppStart() {
        AppStateManager.getInstance().onAppStart();
    }

    @Override
    public void onAppStop() {
        AppStateManager.getInstance().onAppStop();
    }

    @Override
    public void onSessionStart(Context context, String referrer) {
        AppStateManager.getInstance().onSessionStart(context, referrer);
    }

    @Override
    public void onSessionEnd(Context context, String url) {
        AppStateManager.getInstance().onSessionEnd(context, url);
    }

    @Override
    public boolean isEnabled() {
        return AppStateManager.getInstance().isEnabled();
    }
}
