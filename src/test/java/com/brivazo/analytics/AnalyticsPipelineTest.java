/*
 * Drives the analytics pipeline brought up by AnalyticsFixture against the local LogCollector. It
 * checks what EventDatabase keeps and what the collector receives: ordinary events wait in the
 * store until a page view's upload succeeds, page views and page entries and exits carry
 * referrers, a store past its limit is trimmed, and a refused upload leaves the event stored.
 * Store counts are read relative to the count taken before each test acts.
 */
package com.brivazo.analytics;

import static com.brivazo.analytics.AnalyticsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivazo.analytics.report.EventTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.server.LogCollector;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPipelineTest {

    private LogCollector collector;

    @Before
    public void setUp() {
        collector = AnalyticsFixture.start();
    }

    /**
     * Events the collector received of one type whose named field equals the given value. Putting
     * value first in the equals keeps events that lack the field from throwing.
     */
    private List<LogCollector.Event> received(String type, String key, String value) {
        return collector.events().stream()
                .filter(e -> e.type.equals(type) && value.equals(e.get(key)))
                .collect(Collectors.toList());
    }

    @Test
    public void trackedEventsAreStoredThenUploadedInOneBatch() {
        int before = EventDatabase.getInstance().countEvents();
        for (int i = 0; i < 5; i++) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("shop", "s" + i);
            EventTracker.getInstance().trackEvent("31001", extras);
        }
        waitFor(() -> EventDatabase.getInstance().countEvents() == before + 5);
        // All five events are stored, and none has reached the collector yet.
        assertTrue(received("e", "eid", "31001").isEmpty());

        // a page view goes out at once; its successful upload makes the stored events follow
        EventTracker.getInstance().trackPageView("mgj://home", null, null);
        waitFor(() -> received("e", "eid", "31001").size() == 5);
        waitFor(() -> EventDatabase.getInstance().countEvents() == 0);

        List<LogCollector.Event> events = received("e", "eid", "31001");
        assertEquals("s0", events.get(0).content.getAsJsonObject("ext").get("shop").getAsString());
        assertEquals("did-test", events.get(0).did);
        // Each of the five uploaded events carries its own sum value.
        assertEquals(5, events.stream().map(e -> e.sum).distinct().count());
    }

    @Test
    public void pageViewsPageInOutAndRequestsCarryPagesAndReferrers() {
        EventTracker.getInstance().trackPageView("mgj://list?id=1", null, null);
        EventTracker.getInstance().trackPageView("mgj://detail?id=7", null, null);
        waitFor(() -> received("p", "url", "mgj://detail?id=7").size() == 1);
        // The second page view names the first one's url as its refer.
        assertEquals("mgj://list?id=1", received("p", "url", "mgj://detail?id=7").get(0).get("refer"));

        EventTracker.getInstance().trackPageEntry("page/cart", 1, 111L, null);
        EventTracker.getInstance().trackPageEntry("page/pay", 1, 222L, null);
        EventTracker.getInstance().trackPageExit("page/pay", 222L, null);
        // Two events for page/pay: its entry, marked i, and its exit, marked o.
        waitFor(() -> received("pio", "url", "page/pay").size() == 2);
        LogCollector.Event in = received("pio", "url", "page/pay").stream()
                .filter(e -> "i".equals(e.get("ioFlag"))).findFirst().get();
        LogCollector.Event out = received("pio", "url", "page/pay").stream()
                .filter(e -> "o".equals(e.get("ioFlag"))).findFirst().get();
        assertEquals("page/cart", in.get("refer"));
        assertEquals("222", in.get("in_id"));
        // the exit names the page before the one it leaves
        assertEquals("page/cart", out.get("refer"));

        // request timing is kept in the store until a batch goes out
        EventTracker.getInstance().trackRequest("/api/cart", 120, 200, 10, 20, "0", null);
        waitFor(() -> EventDatabase.getInstance().queryEvents(-1, null).stream()
                .anyMatch(e -> e.type.equals("n") && e.content.contains("\"requestPath\":\"/api/cart\"")));
        AnalyticsEvent request = EventDatabase.getInstance().queryEvents(-1, null).stream()
                .filter(e -> e.type.equals("n")).findFirst().get();
        assertTrue(request.content.contains("\"requestCostTime\":120"));
        // Request events are stored with priority 15.
        assertEquals(15, request.priority);
    }

    @Test
    public void aStorePastItsLimitIsTrimmedOnceNotOnEveryInsert() {
        EventDatabase db = EventDatabase.getInstance();
        List<AnalyticsEvent> rows = new ArrayList<>();
        // Thirty stored rows make sure there are at least 10 for the trim to delete.
        for (int i = 0; i < 30; i++) {
            rows.add(new AnalyticsEvent("did-test", 15, "e"));
        }
        assertTrue(db.insertEvents(rows));
        int before = db.countEvents();
        IdBatchStrategy store = new IdBatchStrategy();
        store.limit = 100;
        // Count 101 against limit 100 puts the store past its limit. The first filterEvents trims
        // 100 / 10 = 10 rows and adds its event. The second only adds its event, which gives
        // before - 10 + 2.
        store.count = 101;
        store.filterEvents(Collections.singletonList(new AnalyticsEvent("did-test", 15, "e")));
        store.filterEvents(Collections.singletonList(new AnalyticsEvent("did-test", 15, "e")));
        // one trim of limit / 10 rows brings the count back under the limit
        assertEquals(before - 10 + 2, db.countEvents());
    }

    @Test
    public void uploadRefusedByServerKeepsDirectEventsInTheStore() {
        // An address the local server refuses. It is set back in the finally block so later tests
        // upload to the collector again.
        NetworkUploader.customUrl = stubs.server.LocalServer.start().baseUrl() + "/offline";
        try {
            int before = EventDatabase.getInstance().countEvents();
            EventTracker.getInstance().trackPageView("mgj://offline", null, null);
            // After the refused upload the page view is still in the store, one more than before,
            // and the collector never saw it.
            waitFor(() -> EventDatabase.getInstance().countEvents() == before + 1);
            assertNull(collector.events().stream().filter(e -> "mgj://offline".equals(e.get("url")))
                    .findFirst().orElse(null));
        } finally {
            NetworkUploader.customUrl = collector.url();
        }
    }
}
