/*
 * Checks that HybridConfig's web container switches take the values Houston gets from a stub
 * gateway, and that the whitelist and blacklist, given as URLs of files on a stub CDN server, are
 * loaded and applied by WhitelistManager and UrlFilter. Before each test both servers start, the
 * app is initialized and the remote points at the gateway. Only in the first test is the gateway
 * given a modified config and the Houston sync started. The served values arrive asynchronously,
 * so each test polls with AnalyticsFixture.waitFor before it asserts.
 */
package com.brivazo.hybrid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.houstonsdk.HoustonCenter;
import com.brivazo.mwpsdk.RemoteImpl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbevio.app.AppInitializer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubs.server.CdnServer;
import stubs.server.MwpGateway;

/**
 * The web container's remote switches come from Houston (served by the gateway replacement); the
 * whitelist and blacklist are Houston values that name a CDN file. Houston is one per process, so
 * the first test starts its sync.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HybridConfigTest {

    /**
     * Static so it lasts across the separate instances JUnit builds per test; it keeps setup to
     * one call per process.
     */
    private static boolean synced;

    @Before
    public void startApp() throws Exception {
        MwpGateway gateway = MwpGateway.start();
        CdnServer cdn = CdnServer.start();
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        RemoteImpl.getInstance().setCustomUrl(gateway.url());
        if (!synced) {
            synced = true;
            // The config must be swapped before setup so that the first fetch already contains the
            // webContainer group and the CDN list URLs.
            gateway.setDataDir(configWithWebContainer(gateway, cdn));
            HoustonCenter.setup();
        }
    }

    @Test
    public void a_switchesTakeTheServedValues() {
        // Read right after setup, before the served config has arrived, so it sees the default
        // false.
        assertFalse(HybridConfig.isHttpDnsEnabled());

        AnalyticsFixture.waitFor(HybridConfig::isHttpDnsEnabled);
        // popCount is served as 3 in the webContainer group built below.
        AnalyticsFixture.waitFor(() -> HybridConfig.getPopCount() == 3);
        assertTrue(HybridConfig.isPEventEnabled());
        // The served group sets no virtual URL switch, so this stays false.
        assertFalse(HybridConfig.isVirtualUrlEnabled());
    }

    @Test
    public void b_whitelistAllowsConfiguredAndFixedHostsOnly() {
        // The whitelist is set only after its CDN file is fetched, so the test waits until it is
        // not null.
        AnalyticsFixture.waitFor(() -> HybridConfig.getWhiteList() != null);
        WhitelistManager manager = new WhitelistManager();

        // A subdomain of a listed host is allowed.
        assertTrue(manager.isUrlAllowed("https://m.partner-one.example/item?id=1"));
        assertTrue(manager.isUrlAllowed("http://partner-two.example/"));
        // This host and path are allowed as a fixed entry, not from the served list.
        assertTrue(manager.isUrlAllowed("https://h5.shop-main.example/home/index.html"));
        // A host that only begins with a listed name is refused, so the check is not a plain
        // substring match.
        assertFalse(manager.isUrlAllowed("https://partner-one.example.evil.example/"));
        assertFalse(manager.isUrlAllowed("https://evil.example/home/index.html"));
        // A listed host over a scheme other than http or https is refused.
        assertFalse(manager.isUrlAllowed("ftp://h5.shop-main.example/file"));
    }

    @Test
    public void b_whitelistReloadDropsAHostRemovedFromTheConfig() {
        AnalyticsFixture.waitFor(() -> HybridConfig.getWhiteList() != null);
        WhitelistManager manager = new WhitelistManager();
        assertTrue(manager.isUrlAllowed("https://m.partner-one.example/item?id=1"));

        // The served list is kept and put back in finally, so later tests still see it.
        List<String> served = HybridConfig.whiteList;
        // what the config listener stores when the served list no longer names partner-one
        HybridConfig.whiteList = Arrays.asList("partner-two.example", "app.example");
        try {
            // Reload reads the replaced HybridConfig.whiteList again.
            manager.reloadWhitelist();
        } finally {
            HybridConfig.whiteList = served;
        }

        // partner-one is no longer allowed after the reload, while the fixed host stays allowed.
        assertFalse(manager.isUrlAllowed("https://m.partner-one.example/item?id=1"));
        assertTrue(manager.isUrlAllowed("http://partner-two.example/"));
        assertTrue(manager.isUrlAllowed("https://h5.shop-main.example/home/index.html"));
    }

    @Test
    public void c_urlFilterAppliesTheServedBlacklist() {
        AnalyticsFixture.waitFor(() -> HybridConfig.getBlackList() != null);
        UrlFilter filter = UrlFilter.getInstance();

        // A query string after a listed path does not stop the match.
        assertTrue(filter.matches("https://h5.shop-main.example/closed/sale.html?from=home"));
        // A fragment does not stop the match either.
        assertTrue(filter.matches("https://h5.shop-main.example/gone.html#top"));
        assertFalse(filter.matches("https://h5.shop-main.example/open.html"));
        // A bare /closed path is not matched.
        assertFalse(filter.matches("https://h5.shop-main.example/closed"));
        // A null URL gives false instead of throwing.
        assertEquals(false, filter.matches(null));
    }

    /** The gateway's config with a webContainer group and the lists as CDN URLs. */
    private static File configWithWebContainer(MwpGateway gateway, CdnServer cdn) throws Exception {
        // The data is copied to a temp directory so the gateway's own files stay unchanged.
        File dir = Files.createTempDirectory("mwp-data").toFile();
        for (File f : gateway.dataDir().listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        File config = new File(dir, "mwp.HoustonCore.getConfig@2.json");
        JsonObject spec = JsonParser.parseString(
                new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // a new group as a whole (MERGE only adds to a group the app already has)
        JsonObject group = spec.getAsJsonObject("groups").getAsJsonObject("hybrid_config");
        // With MODIFY the group is taken whole, including the two list URLs set below.
        group.addProperty("action", "MODIFY");
        JsonObject hybrid = group.getAsJsonObject("data");
        // Both list URLs point at the stub CDN, so the list downloads go there.
        hybrid.addProperty("whiteList", cdn.url() + "/hybrid/whitelist.json");
        hybrid.addProperty("blackList", cdn.url() + "/hybrid/blacklist.json");
        // These values are the ones test a waits for and asserts.
        spec.getAsJsonObject("groups").add("webContainer", JsonParser.parseString(
                "{\"version\":\"1\",\"action\":\"MODIFY\",\"data\":"
                        + "{\"enableHttpDns\":true,\"popCount\":3,\"enablePEvent\":true}}"));
        Files.write(config.toPath(), spec.toString().getBytes(StandardCharsets.UTF_8));
        return dir;
    }
}
