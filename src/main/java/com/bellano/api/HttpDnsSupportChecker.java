/*
 * Remembers whether ApiUtils reports HTTP DNS as available, and retries a failed check a limited
 * number of times. The constructor makes the first attempt. isSupported keeps trying until three
 * attempts have been made, then returns false and sends HTTP_DNS_NOT_DEP once.
 */
package com.bellano.api;

import android.util.Log;

import com.brivazo.utils.LegacyAnalytics;

final class HttpDnsSupportChecker {
    private static volatile HttpDnsSupportChecker instance = null;
    /**
     * Once true it stays true, and no further checks are made.
     */
    private boolean supported;
    private int loadAttempts;
    private boolean unsupportedReported;

    private HttpDnsSupportChecker() {
        this.supported = false;
        this.loadAttempts = 0;
        this.unsupportedReported = false;
        this.supported = ApiUtils.isHttpDnsAvailable();
        ++this.loadAttempts;
    }

    public static HttpDnsSupportChecker getInstance() {
        if(instance == null) {
            synchronized(HttpDnsSupportChecker.class) {
                if(instance == null) {
                    instance = new HttpDnsSupportChecker();
                }
            }
        }

        return instance;
    }

    /**
     * For example, the check fails in the constructor (attempt 1), on the first call (2) and on
     * the second call (3). The third call then returns false and sends the event, and later calls
     * return false silently.
     */
    public synchronized boolean isSupported() {
        if(this.supported) {
            return true;
        } else if(this.loadAttempts < 3) {
            this.supported = ApiUtils.isHttpDnsAvailable();
            ++this.loadAttempts;
            Log.d("HttpDnsSupportCheck", (new StringBuilder()).append("try to load HttpDnsManager count=").append(this.loadAttempts).append(", support=").append(this.supported).toString());
            return this.supported;
        } else {
            if(!this.unsupportedReported) {
                LegacyAnalytics.getInstance().trackEvent("HTTP_DNS_NOT_DEP");
                this.unsupportedReported = true;
            }

            return false;
        }
    }
}
