/*
 * Starts activities by posting to the main looper, so callers on any thread return at once and the
 * start runs later on the main thread.
 */
package com.brivazo.mgpermission.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class DefaultActivityLauncher implements ActivityLauncher {

    private Context context;

    /**
     * Kept as given; PermissionManager passes its application context.
     */
    public DefaultActivityLauncher(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivity(final Intent intent) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }
}
