/*
 * Static helper that sorts the active connection into a NetworkType. Each time it reads, it writes
 * the type's label and code into the remote's global state through PreferenceStore. init does a
 * first read and registers a connectivity broadcast receiver once per process, and each broadcast
 * repeats the read. current is volatile, so getNetworkType sees the latest value on any thread
 * without locking.
 */
package com.brivazo.mwpsdk.mstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brivazo.mwpsdk.util.ContextHolder;

/**
 * Follows the connection type and keeps it in the state as mw-net (and mw-nq, the quality code),
 * which every request sends.
 */
public final class NetworkManager {

    /**
     * The code is written as mw-nq and the label as mw-net; WIFI, for example, writes "WIFI" and
     * "1".
     */
    public enum NetworkType {
        NONE(0, "NONE"),
        WIFI(1, "WIFI"),
        MOBILE_2G(2, "2G"),
        MOBILE_3G(3, "3G"),
        MOBILE_4G(4, "4G"),
        /**
         * Also the value before the first read, and the result when there is no context or the
         * transport is neither Wi-Fi nor mobile.
         */
        UNKNOWN(9, "UNKNOWN");

        private final int code;
        private final String label;

        NetworkType(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Only update writes this field; the volatile keyword makes each write visible to
     * getNetworkType on other threads.
     */
    private static volatile NetworkType current = NetworkType.UNKNOWN;
    /**
     * Read and set only inside synchronized init, so a second init call reads the network again
     * without adding another receiver.
     */
    private static boolean registered;

    private NetworkManager() {
    }

    /**
     * Reads the connection now and follows connectivity changes from then on.
     */
    public static synchronized void init() {
        Context context = ContextHolder.getContext();
        // Runs even when there is no context, in which case it stores UNKNOWN's label and code.
        update(context);
        if (!registered && context != null) {
            // Registered on the application context, so it does not depend on the lifetime of
            // whatever context called init.
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    update(ctx);
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public static NetworkType getNetworkType() {
        return current;
    }

    static void update(Context context) {
        // The field is set before the two state keys are written, so a reader may briefly see the
        // new type in current while the state still holds the old one.
        current = readType(context);
        PreferenceStore.getInstance().putString("mw-net", current.getLabel());
        PreferenceStore.getInstance().putString("mw-nq", String.valueOf(current.getCode()));
    }

    private static NetworkType readType(Context context) {
        if (context == null) {
            return NetworkType.UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No active network, or one that is not connected yet, counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.UNKNOWN;
        }
        // GPRS, EDGE, CDMA and 1xRTT map to 2G, while LTE and NR both map to 4G, so a 5G link
        // reports as 4G. Every other subtype, including an unknown one, maps to 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE_3G;
        }
    }
}
