package com.bellano.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import com.bellano.dns.DnsConfig;
import com.bellano.dns.HttpDnsManager;
import com.bellano.dns.UpdateDnsReceiver;
import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.analytics.StoreProbe;
import com.selbevio.app.AppInitializer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.LegacyApi;
import stubs.server.MwpGateway;

/**
 * HTTP-DNS against the ip service replacement (a fetch, a request sent to the IP found, the
 * network-change receiver) and the reachability report of NetworkChecker.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HttpDnsAndNetworkTest {

    private LegacyApi server;
    private Application app;
    private HttpDnsManager dns;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = LegacyApi.start();
        MwpGateway.start().proxyCdnHosts(); // the ip service's host and the IPs it hands out reach this machine
        NetworkChecker.probeUrl = server.url("/app/network/1.txt");
        AppInitializer.initialize(app);
        BaseApi.setAppContext(app);
        BaseApi.getInstance().enableHttpDns(true);
        dns = HttpDnsManager.getInstance(app);
    }

    /** The last request to the ip service. */
    private LegacyApi.Request ipServiceRequest() {
        LegacyApi.Request last = null;
        for (LegacyApi.Request request : server.requests()) {
            if (request.path.equals("/ipservice")) {
                last = request;
            }
        }
        return last;
    }

    private void fetch(String host, String... hosts) {
        DnsConfig config = new DnsConfig();
        config.setPrimaryHost(host);
        config.setHostList(Arrays.asList(hosts));
        BaseApi.getInstance().fetchIpService(config);
    }

    /** A GET of the legacy items through HTTP-DNS, as the host's requests are sent. */
    private void getItemFrom(String host) {
        BaseApiTest.Recorder<BaseApiTest.ItemData> item = new BaseApiTest.Recorder<>();
        BaseApi.getInstance().get("http://" + host + "/legacy/items", Collections.singletonMap("id", "4"),
                BaseApiTest.ItemData.class, item);
        BaseApiTest.waitFor(() -> item.calls > 0);
        assertEquals("Canvas tote", item.data.result.title);
        assertEquals(host, server.lastRequest().header("Host"));
        assertEquals("1", server.lastRequest().header("Enable-HTTPDNS"));
    }

    @Test
    public void fetchedIpsSendRequestsToTheIpWithTheHostHeader() {
        // two hosts in one fetch (the ip service's own is left out)
        fetch("www.shop.example", "ipservice.example", "m.shop.example");
        BaseApiTest.waitFor(() -> dns.lookupDns("www.shop.example") != null && dns.lookupDns("m.shop.example") != null);

        assertEquals("dns_resolver", ipServiceRequest().params.get("func"));
        assertEquals("www.shop.example,m.shop.example", ipServiceRequest().params.get("domains"));
        assertEquals(LegacyApi.machineAddress(), dns.lookupDns("www.shop.example").selectIp);
        getItemFrom("www.shop.example");
        getItemFrom("m.shop.example");

        // a host asked later is fetched from the ip service at the address found for it
        fetch("cdn.shop.example");
        BaseApiTest.waitFor(() -> dns.lookupDns("cdn.shop.example") != null);
        assertEquals(server.host(), ipServiceRequest().header("Host"));
        getItemFrom("cdn.shop.example");
    }

    @Test
    public void aNetworkChangeFetchesTheIpsOfTheHostsInUse() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<ResolveInfo> receivers = app.getPackageManager()
                .queryBroadcastReceivers(new Intent(change).setPackage(app.getPackageName()), 0);
        assertEquals(UpdateDnsReceiver.class.getName(), receivers.get(0).activityInfo.name);

        assertEquals(null, dns.lookupDns("img.shop.example"));
        app.sendBroadcast(change);
        BaseApiTest.waitFor(() -> dns.lookupDns("img.shop.example") != null);
        assertTrue(ipServiceRequest().params.get("domains").contains("img.shop.example"));
    }

    /**
     * Runs before the fetch test: a request that ends with status 0 (as a GET whose executor
     * reports no upload) starts the same once-a-minute check.
     */
    @Test
    public void checkerReportsTheReachabilityOnceAMinute() {
        AnalyticsFixture.start();
        RequestInfo failed = new RequestInfo();
        failed.channel = "http://api.shop.example/legacy/items";
        failed.errorDetail = "java.net.SocketTimeoutException";
        Map<String, Object> extras = new HashMap<>();

        assertTrue(NetworkChecker.getInstance().reportNetworkStatus(failed, extras));
        BaseApiTest.waitFor(() -> StoreProbe.contents().stream().anyMatch(c -> c.contains("networkAvailable")));
        assertEquals(true, extras.get("networkAvailable"));
        assertEquals("/app/network/1.txt", server.lastRequest().path);
        assertTrue(StoreProbe.contents().stream()
                .anyMatch(c -> c.contains("\"networkAvailable\":true") && c.contains("SocketTimeoutException")));

        assertFalse(NetworkChecker.getInstance().reportNetworkStatus(failed, new HashMap<String, Object>()));
    }
}
