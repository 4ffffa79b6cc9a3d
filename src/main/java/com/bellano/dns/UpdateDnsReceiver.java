/*
 * Starts a DnsFetchService thread for all authorities known to HttpDnsManager when a connectivity
 * change leaves wifi or mobile connected, provided HTTP DNS is enabled.
 */
package com.bellano.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;

/**
 * Description:  Receiver for CONNECTIVITY_CHANGE, fetches the IPs for the current network
 */
public class UpdateDnsReceiver extends BroadcastReceiver {
    /**
     * Shared by all receiver instances in the process and set only when a fetch starts. Broadcasts
     * within 15 seconds of the last started fetch are ignored. Broadcasts dropped because HTTP DNS
     * is disabled or no network is connected do not reset the window.
     */
    private static long lastTriggerTime = 0L;

    @Override
    public void onReceive(final Context context, final Intent _intent) {
        long now = System.currentTimeMillis();
        if(lastTriggerTime + 15 * 1000 > now) return;

        final String action = _intent.getAction();

        HttpDnsManager manager = HttpDnsManager.getInstance(context);
        if (!manager.isHttpDnsEnabled()) {
            return;
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkState networkState = NetworkState.getInstance(context);
            networkState.refresh();
            if (!networkState.wifiConnected
                    && !networkState.mobileConnected) {
                return;
            }
            lastTriggerTime = now;
            // fetch IPs for all current authorities
            Intent intent = new Intent(context, DnsFetchService.class);
            intent.setAction(DnsFetchService.ACTION_GET_IP);
            intent.putExtra(DnsFetchService.EXTRA_AUTHORITY, HttpDnsManager.getInstance(context).getCurrentAuthorities());
            ApplicationInfo appInfo = context.getApplicationInfo();
            // Falls back to a fixed package name when the context has no ApplicationInfo.
            intent.setPackage(appInfo != null ? appInfo.packageName : "com.example.app");
            try {
                new DnsFetchService(context, intent).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
