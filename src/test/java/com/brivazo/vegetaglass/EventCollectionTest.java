/*
 * Exercises the tracking pipeline against a local log collector that AnalyticsFixture starts
 * before each test. EventManager routes each event by its type, either straight to the collector
 * or into a stored batch that StoreProbe exposes. The tests also check that the tracking managers
 * reach services registered with MGJComManager, and that DeviceInfo reports an address belonging
 * to this machine. Delivery is asynchronous, so assertions poll with waitFor instead of checking
 * at once.
 */
package com.brivazo.vegetaglass;

import static com.brivazo.analytics.AnalyticsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivazo.analytics.AnalyticsFixture;
import com.brivazo.commanager.MGJComManager;
import com.brivazo.report.PathStatistics;
import com.brivazo.tracking.service.AppStateManager;
import com.brivazo.tracking.service.EventCollectionManager;
import com.brivazo.tracking.service.PathStatisticsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import stubs.server.LogCollector;

@RunWith(RobolectricTestRunner.class)
public class EventCollectionTest {

    /**
     * A fresh collector is set up for each test; events() holds whatever the code under test has
     * sent so far.
     */
    private LogCollector collector;

    @Before
    public void setUp() {
        collector = AnalyticsFixture.start();
    }

    @Test
    public void eventManagerRoutesEachEventByItsType() {
        PageLogEntry page = new PageLogEntry();
        page.eventType = EventType.Page;
        page.action = "mgj://cart";
        page.category = "mgj://home";
        PathRecord crash = new PathRecord();
        crash.eventType = EventType.Crash;
        crash.action = "mgj://crashed";
        // The stored requestCostTime of 250 checked below is 1250 minus 1000 from these arguments.
        NetworkEvent net = NetworkEvent.create("/api/route", 200, 1000, 1250, 1, 0, "api.host:80", "", 4, null);

        EventManager manager = EventManager.getInstance(RuntimeEnvironment.getApplication());
        manager.onEvent(crash);
        manager.onEvent(net);
        manager.onEvent(page);

        // the page view goes out at once, with the page and where it came from
        waitFor(() -> collector.events().stream().anyMatch(e -> "mgj://cart".equals(e.get("url"))));
        // The event is found by its url, which carries the entry's action; its refer field carries
        // the entry's category.
        LogCollector.Event p = collector.events().stream().filter(e -> "mgj://cart".equals(e.get("url"))).findFirst().get();
        assertEquals("p", p.type);
        assertEquals("mgj://home", p.get("refer"));
        // the network event is kept for a batch; the crash has no analytics route
        waitFor(() -> collector.events().stream().noneMatch(e -> "mgj://crashed".equals(e.get("url")))
                && storedContains("\"requestPath\":\"/api/route\""));
        assertTrue(storedContains("\"requestCostTime\":250"));
        assertTrue(!storedContains("mgj://crashed"));
    }

    /**
     * Every stored batch entry is searched as raw text, so a field matches only when its JSON key
     * and value are spelled exactly as given.
     */
    private static boolean storedContains(String text) {
        return com.brivazo.analytics.StoreProbe.contents().stream().anyMatch(c -> c.contains(text));
    }

    @Test
    public void trackingManagersReachTheServicesComEntryRegisters() throws Exception {
        // The registered net_state service must return the very same NetStateService singleton,
        // and an unknown name yields null.
        assertSame(NetStateService.getInstance(),
                MGJComManager.instance().requestService("net_state").obtainServiceImpl());
        assertNull(MGJComManager.instance().requestService("no_such_service"));

        // recordPath also updates PathStatistics: the url becomes its current_url, and the list
        // can be read back from the manager.
        PathStatisticsManager.getInstance().recordPath("mgj://a", "mgj://start", new ArrayList<>(Arrays.asList("x", "y")));
        assertEquals("mgj://a", PathStatistics.getInstance().getPathFor("current_url"));
        assertEquals(Arrays.asList("x", "y"), PathStatisticsManager.getInstance().getPaths());

        // Stopping the app through the manager must leave AppStateService enabled.
        AppStateManager.getInstance().onAppStop();
        assertTrue(AppStateService.getInstance().isEnabled());

        // createEvent builds a ClientLog whose page is the request path; routing it through
        // onEvent lands it in the store, like the network event in the first test.
        BaseEvent2 event = EventCollectionManager.getInstance().createEvent("/api/made", 500, 0, 40, 0, 0, "h:1", "timeout", 4, new HashMap<>());
        assertEquals("/api/made", ((ClientLog) event).page);
        EventCollectionManager.getInstance().onEvent(event);
        waitFor(() -> storedContains("\"requestPath\":\"/api/made\""));
    }

    @Test
    public void localIpIsAnAddressOfThisMachine() throws Exception {
        // null (no address but loopback) resolves to loopback, which has an interface too
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(DeviceInfo.getLocalIp())));
    }
}
