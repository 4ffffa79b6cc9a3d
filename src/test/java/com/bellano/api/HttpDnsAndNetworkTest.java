package com.bellano.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import com.bellano.dns.DnsConfig;
import com.bellano.dns.DnsFetchService;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.LegacyApi;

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
        DnsFetchService.serviceAddress = server.host();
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

    @Test
    public void fetchedIpsSendRequestsToTheIpWithTheHostHeader() {
        DnsConfig config = new DnsConfig();
        config.setPrimaryHost("api.shop.example");
        config.setHostList(Collections.singletonList("ipservice.example"));
        BaseApi.getInstance().fetchIpService(config);
        BaseApiTest.waitFor(() -> dns.lookupDns("api.shop.example") != null);

        assertEquals("dns_resolver", ipServiceRequest().params.get("func"));
        assertEquals("api.shop.example", ipServiceRequest().params.get("domains"));
        assertEquals(server.host(), dns.lookupDns("api.shop.example").selectIp);

        BaseApiTest.Recorder<BaseApiTest.ItemData> item = new BaseApiTest.Recorder<>();
        BaseApi.getInstance().get("http://api.shop.example/legacy/items", Collections.singletonMap("id", "4"),
                BaseApiTest.ItemData.class, item);
        BaseApiTest.waitFor(() -> item.calls > 0);
        assertEquals("Canvas tote", item.data.result.title);
        assertEquals("api.shop.example", server.lastRequest().header("Host"));
        assertEquals("1", server.lastRequest().header("Enable-HTTPDNS"));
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
