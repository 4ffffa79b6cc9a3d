/*
 * Starts the app's offline-package path under Robolectric and then reads the installed package
 * through several consumers. startApp makes wifi the active network, points AppInitializer at a
 * local BundleServer, starts Gateway and HoustonCenter, and blocks until HDPBundle maps PAGE to a
 * file and has stopped downloading. The tests then read the package through HDPBundle's path and
 * data lookups, a PageFixture whose requests go through the web container, and XCoreLocalResolver
 * with GetXcFile. The server records each version report and each zip it serves, so the tests can
 * count fetches.
 */
package com.brivazo.hdp.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebResourceResponse;

import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.hdp.bundle.manager.CacheManager;
import com.brivazo.houstonsdk.HoustonCenter;
import com.brivazo.hybrid.util.HybridConfig;
import com.brivazo.mwpsdk.Gateway;
import com.brivazo.mwpsdk.api.MState;
import com.brivazo.web.PageFixture;
import com.brivazo.web.XCoreLocalResolver;
import com.brivazo.xcore.webView.GetXcFile;
import com.brivazo.xcore.webView.ParserXcCallBack;
import com.brivazo.xcore.xc.IndexXc;
import com.selbevio.app.AppInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import stubs.server.BundleServer;

/**
 * Offline packages as the app starts them: AppInitializer has HDPBundle fetch its config from the
 * config server replacement, download the package's zip and unpack it; then the web container's
 * ProxyPlugin answers the page and its script from the package, and XCore pages resolve to the
 * package's .xc file.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageTest {

    /**
     * Both URLs are served from the package; a query string or fragment added to PAGE still
     * resolves to the same file.
     */
    private static final String PAGE = "https://h5.shop-main.example/act/sale.html";
    private static final String SCRIPT = "https://s.shop-main.example/act/app.js";

    private final Application app = RuntimeEnvironment.getApplication();
    private BundleServer server;
    private HDPBundle bundle;

    @Before
    public void startApp() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        server = BundleServer.start();
        // Set before the startup calls below, so the bundle's config request goes to the local
        // server.
        AppInitializer.bundleConfigUrl = server.configUrl();
        Gateway.start();
        HoustonCenter.setup();
        bundle = HDPBundle.getInstance(app);
        // Both conditions are needed: the path can resolve while downloading is still true, and
        // waiting for the flag as well means the unpack has finished.
        AnalyticsFixture.waitFor(() -> bundle.getHtmlPath(PAGE, -1) != null && !bundle.downloading);
    }

    @Test
    public void theConfigIsFetchedAndThePackageDownloadedAndUnpacked() throws Exception {
        // The query and fragment are ignored when the URL is matched to a file.
        String html = bundle.getHtmlPath(PAGE + "?from=home#top", -1);
        File page = new File(URI.create(html));
        // The directory name carries the package's id and version: id 12 and version 3, as the
        // installed list below shows, give hdp_12_3.
        assertEquals(new File(CacheManager.getInstance(app).getCacheDir(), "hdp_12_3/index.html"), page);
        assertTrue(read(new java.io.FileInputStream(page)).contains("<h1>Sale</h1>"));
        assertEquals("file://" + new File(page.getParentFile(), "js/app.js").getAbsolutePath(),
                bundle.getAssetsPath(PAGE, SCRIPT, -1));
        // The first config request reported no installed packages.
        assertEquals("[]", server.localVersions().get(0));
        assertEquals(1, server.zipsServed().size());
        // A page the package does not contain gets no local path.
        assertNull(bundle.getHtmlPath("https://h5.shop-main.example/act/other.html", -1));

        // the next fetch names the installed package, and the same version is not downloaded again
        bundle.updateBundleForce();
        String installed = "[{\"id\":12,\"version\":3}]";
        AnalyticsFixture.waitFor(() -> installed.equals(last(server.localVersions())) && !bundle.downloading);
        assertEquals(1, server.zipsServed().size());
    }

    @Test
    public void theHtmlDataOfAPackagedPageIsTheTextOfItsFile() {
        String data = bundle.getHtmlData(PAGE + "?from=home", -1);
        // The failure message shows what was returned, including null.
        assertTrue(String.valueOf(data), data != null && data.contains("<h1>Sale</h1>"));
    }

    @Test
    public void proxyPluginAnswersThePageAndItsScriptFromThePackageAndAddsTheCookie() throws Exception {
        // The page is built only after virtual URLs are enabled and MState's time is corrected,
        // both of which are awaited here rather than assumed after setup.
        AnalyticsFixture.waitFor(() -> HybridConfig.isVirtualUrlEnabled() && MState.getState().isTimeCorrected());
        PageFixture page = new PageFixture(PAGE);
        // The initial load of PAGE carries the cookie as an extra header.
        assertEquals("sid=abc", shadowOf(page.kernel()).getLastAdditionalHttpHeaders().get("Cookie"));

        // The page reports that PAGE started loading before any resource is requested from it.
        page.started(PAGE);
        WebResourceResponse html = page.request(PAGE + "?from=home");
        assertEquals("text/html", html.getMimeType());
        assertTrue(read(html.getData()).contains("<h1>Sale</h1>"));
        assertEquals("document.title = 'Sale (offline)';\n", read(page.request(SCRIPT).getData()));
        // what the package lacks comes from the network
        assertNull(page.request("https://h5.shop-main.example/act/other.html"));
        assertNull(page.request("https://s.shop-main.example/act/other.js"));
    }

    @Test
    public void anXCorePageResolvesToThePackagesXcFile() {
        AnalyticsFixture.waitFor(() -> HybridConfig.isVirtualUrlEnabled() && MState.getState().isTimeCorrected());
        XCoreLocalResolver resolver = new XCoreLocalResolver();
        // The _xcore=1 parameter marks an XCore page; getSecond returns the URL unchanged and
        // getFirst the package's .xc file.
        resolver.resolveLocalPage(app, PAGE + "?_xcore=1");
        assertEquals(PAGE + "?_xcore=1", resolver.getSecond());
        assertTrue(resolver.getFirst(), resolver.getFirst().endsWith("/app_WebCache/hdp_12_3/index.xc"));
        // the index is read from the package (the page's host is offline)
        IndexXc[] index = new IndexXc[1];
        new GetXcFile().getXC(resolver.getSecond(), resolver.getFirst(), new ParserXcCallBack() {
            @Override
            public void onSuccess(IndexXc result) {
                index[0] = result;
            }

            @Override
            public void onFailed(IndexXc result, String err) {
                throw new AssertionError(err);
            }
        });
        AnalyticsFixture.waitFor(() -> index[0] != null);
        assertEquals("Sale (offline)", index[0].getTitle());

        // Without _xcore=1 both parts stay null.
        XCoreLocalResolver plain = new XCoreLocalResolver();
        plain.resolveLocalPage(app, PAGE);
        assertNull(plain.getFirst());
        assertNull(plain.getSecond());
    }

    /**
     * Throws on an empty list; callers use it only after at least one config request has been
     * recorded.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Closes the given stream and decodes its whole content as UTF-8; transferTo needs Java 9 or
     * later.
     */
    private static String read(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
