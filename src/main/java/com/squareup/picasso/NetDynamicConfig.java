/*
 * Holds network tuning values, a retry count of 4 and a connect timeout of 5000 ms, behind a
 * lazily built singleton; each getter logs the value it returns.
 */
package com.squareup.picasso;

import android.util.Log;

public class NetDynamicConfig {

    private static volatile NetDynamicConfig instance;

    int retryCount = 4;

    int connectTimeout = 5000;

    public static NetDynamicConfig getInstance() {
        // Double-checked locking: the volatile field lets the second null test inside the lock see
        // a fully built instance, so only one is ever created.
        if (instance == null) {
            synchronized (NetDynamicConfig.class) {
                if (instance == null) {
                    instance = new NetDynamicConfig();
                }
            }
        }
        return instance;
    }

    public int getConnectTimeout() {
        Log.w("NetDynamicConfig", "the connectime is " + connectTimeout + "ms");
        return connectTimeout;
    }

    public int getRetryCount() {
        Log.w("NetDynamicConfig", "the retry count from dymanic config is " + retryCount);
        return retryCount;
    }

}
