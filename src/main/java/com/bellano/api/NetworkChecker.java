/*
 * Checks whether the network works by downloading a small probe file on a background thread, then
 * sends the result with the failed request's details as a legacy analytics event.
 * reportNetworkStatus is the entry point and throttles through two static fields guarded by the
 * class lock. At most one probe runs at a time, and a new one starts only once more than 60
 * seconds have passed since the last probe finished. probeConnectivity does the HTTP GET and
 * returns true only for a 2xx response.
 */
package com.bellano.api;

import android.util.Log;

import com.brivazo.utils.LegacyAnalytics;
import com.brivazo.vegetaglass.BaseEvent2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class NetworkChecker {

    /**
     * Set under the class lock when a probe starts, and cleared after its event has been sent.
     */
    private static boolean isChecking = false;
    /**
     * Time in milliseconds when the last probe finished; because it starts at 0, the first call
     * always starts a probe.
     */
    private static long lastCheckTime = 0;
    
    private static NetworkChecker instance;

    /** The file whose download shows the network works; a setting may point it elsewhere. */
    static String probeUrl = "http://s17.cdn.example/app/network/1.txt";

    /**
     * Resets the shared throttle state; it runs only when getInstance first creates the instance.
     */
    private NetworkChecker() {
        isChecking = false;
        lastCheckTime = 0L;
    }

    public static NetworkChecker getInstance() {
        if (instance == null) {
            synchronized (NetworkChecker.class) {
                if (instance == null) {
                    instance = new NetworkChecker();
                }
            }
        }
        return instance;
    }

    private boolean probeConnectivity() {
        InputStream inputStream = null;
        try {
            long timestamp = System.currentTimeMillis();
            // The timestamp query and setUseCaches(false) keep a cached copy from answering the
            // probe.
            String url = probeUrl + "?t=" + timestamp;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // At most four bytes of the body are read; the content is not checked, only that it
            // could be fetched.
            byte[] buffer = new byte[4];
            try {
                inputStream = connection.getInputStream();
            } catch (IOException ioException) {
                inputStream = connection.getErrorStream();
            }
            if (inputStream != null) {
                inputStream.read(buffer);
            }
            if (code < 200 || code > 299) {
                throw new IOException("Failed Status Code");
            }
            long duration = System.currentTimeMillis() - timestamp;
            Log.d("ConnectTest", "connect to " + probeUrl + "?t= --- use = " + duration + "ms");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                }
            }
        }
        return true;
    }
    
    /**
     * Starts a background reachability check and reports its result, at most once a minute.
     */
    public boolean reportNetworkStatus(final RequestInfo requestInfo, final Map<String, Object> extra) {
        long currentTime = System.currentTimeMillis();
        boolean start;
        synchronized (NetworkChecker.class) {
            // Example: with lastCheckTime at 0 the first call starts a probe, while a call made
            // 30000 ms after a probe finished returns false without probing.
            start = !isChecking && currentTime - lastCheckTime > 60 * 1000;
            if (start) {
                isChecking = true;
            }
        }
        if (start) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean reachable = probeConnectivity();
                    // A non-null extra map is changed in place when networkAvailable is added.
                    Map<String, Object> payload = extra == null ? new HashMap<String, Object>() : extra;
                    payload.put("networkAvailable", reachable);
                    BaseEvent2 event = BaseEvent2.createLegacy(
                            requestInfo.channel,
                            requestInfo.statusCode,
                            requestInfo.startTime,
                            requestInfo.endTime,
                            requestInfo.errorCount,
                            requestInfo.errorType,
                            requestInfo.requestId,
                            requestInfo.errorDetail,
                            requestInfo.connectivityType,
                            payload);
                    LegacyAnalytics.getInstance().onEvent(event);
                    synchronized (NetworkChecker.class) {
                        lastCheckTime = System.currentTimeMillis();
                        isChecking = false;
                    }
                }
            }).start();
            return true;
        }
        return false;
    }
}
