/*
 * Callbacks for app start and stop and for session start and end, plus an enabled check and a
 * nested state-change callback.
 */
package com.brivazo.tracking;

import android.content.Context;

public interface AppStateListener {
    void onAppStart();

    boolean isEnabled();

    void onAppStop();

    void onSessionStart(Context ctx, String level);

    void onSessionEnd(Context ctx, String level);

    interface AppStateCallback {
        void onStateChanged(int state);
    }
}
