/*
 * Forwards network change notifications to the Mars library. The static block loads the native
 * libraries when the class is loaded, ignoring failures, and onChanged calls
 * BaseEvent.onNetworkChange through Utils.runWithRetry, discarding any exception.
 */
package com.brivazo.mwcs.library.mars;

import com.brivazo.mwcs.library.NetworkMonitor;
import com.brivazo.mwcs.library.PlatformEnv;
import com.brivazo.mwcs.library.Utils;
import com.tencent.mars.BaseEvent;

public class MarsNetworkListener implements NetworkMonitor.ChangeListener {

    static {
        try {
            PlatformEnv.getInstance().loadNativeLibraries();
        } catch (Throwable tp) {
            // failures are ignored
        }
    }

    @Override
    public void onChanged() {
        try {
            Utils.runWithRetry(new Runnable() {
                @Override
                public void run() {
                    BaseEvent.onNetworkChange();
                }
            });
        } catch (Throwable tp) {
            // failures are ignored
        }
    }
}
