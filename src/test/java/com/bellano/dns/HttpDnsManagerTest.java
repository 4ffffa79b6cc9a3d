/*
 * Tests the record cache of the HttpDnsManager taken from the application. lookupDns answers only
 * while HTTP-DNS is switched on. A record is dropped when its own address fails or when it has
 * outlived its time. UpdateDnsReceiver still fetches IPs when a reconnect follows a disconnect at
 * once. Each test switches HTTP-DNS off at its end.
 */
package com.bellano.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsManagerTest {

    @Test
    public void answersOnlyWhenOnAndUntilExpiredOrFailed() {
        HttpDnsManager dns = HttpDnsManager.getInstance(RuntimeEnvironment.getApplication());
        dns.switchHttpDns(false);
        dns.updateDns("api.example", "10.0.0.1", 60, false);
        assertNull(dns.lookupDns("api.example"));

        dns.switchHttpDns(true);

        // another address failing leaves the record; its own address failing drops it
        dns.handleHttpDnsError(404, "", "api.example", "10.0.0.2");
        assertEquals("10.0.0.1", dns.lookupDns("api.example").selectIp);
        dns.handleHttpDnsError(404, "", "api.example", "10.0.0.1");
        assertNull(dns.lookupDns("api.example"));

        dns.updateDns("old.example", "10.0.0.3", 1, false);
        // Moving the stored time back 2000 ms makes the record older than the 1 given to updateDns
        // allows, so the next lookup finds it expired and returns null.
        dns.lookupDns("old.example").time -= 2000;
        assertNull(dns.lookupDns("old.example"));
        dns.switchHttpDns(false);
    }

    @Test
    public void reconnectSoonAfterADisconnectStillFetchesTheIps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpDnsManager dns = HttpDnsManager.getInstance(app);
        dns.switchHttpDns(true);
        assertNull(dns.lookupDns("net.example"));
        NetworkAuthorityIpData cached = new NetworkAuthorityIpData();
        cached.insertIpAddress("wifi", "net.example", "10.0.0.9", 80, 0, 3600, System.currentTimeMillis(), 6);
        IpServiceStore.saveIpService(app, cached);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        UpdateDnsReceiver receiver = new UpdateDnsReceiver();
        // With no active network the first broadcast sees a disconnect. The second broadcast, with
        // wifi connected, follows right after it.
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Polls for up to 5 s with a plain sleep and never idles the main looper.
        long deadline = System.currentTimeMillis() + 5000;
        while (dns.lookupDns("net.example") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertNotNull(dns.lookupDns("net.example"));
        assertEquals("10.0.0.9", dns.lookupDns("net.example").selectIp);
        dns.switchHttpDns(false);
    }
}
