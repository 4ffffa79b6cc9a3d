/*
 * Holds the application, an intent filter for the close-system-dialogs broadcast and a listener
 * that callers set. The listener interface declares no methods, and this class never registers the
 * filter itself.
 */
package com.brivazo.floatwindow.receiver;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

public class SystemDialogWatcher {

    private Application application;
    private IntentFilter filter;
    private DialogListener listener;

    public SystemDialogWatcher(Application application) {

        this.application = application;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public interface DialogListener {
    }
}
