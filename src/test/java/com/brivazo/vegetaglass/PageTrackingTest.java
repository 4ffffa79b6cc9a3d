/*
 * Checks that a BaseActivity reports page entry (a "pio" event with ioFlag i) once it names its
 * page, and exit (ioFlag o) on pause, with the same in_id on both. The next screen built after it
 * records the previous page as its refer and as the last of its page tags. Events reach a
 * collector started before each test, so checks wait with waitFor.
 */
package com.brivazo.vegetaglass;

import static com.brivazo.analytics.AnalyticsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.brivazo.analytics.AnalyticsFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import stubs.server.LogCollector;

@RunWith(RobolectricTestRunner.class)
public class PageTrackingTest {

    /** A screen of the app: a BaseActivity that names its page once created. */
    public static class ShopScreen extends BaseActivity {
        /**
         * open is how this screen names its page: only the url is passed, and the other three
         * arguments are null.
         */
        void open(String url) {
            trackEvent(url, null, null, null);
        }
    }

    private LogCollector collector;

    @Before
    public void setUp() {
        collector = AnalyticsFixture.start();
    }

    /**
     * Keeps only page in/out events for one url and one flag, so counts can be checked per screen
     * and per direction.
     */
    private List<LogCollector.Event> pio(String url, String flag) {
        return collector.events().stream()
                .filter(e -> e.type.equals("pio") && url.equals(e.get("url")) && flag.equals(e.get("ioFlag")))
                .collect(Collectors.toList());
    }

    @Test
    public void screenReportsEntryOnResumeAndExitOnPauseWithItsPath() {
        ActivityController<ShopScreen> shop = Robolectric.buildActivity(ShopScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mgj://shop?id=5"))).setup();
        shop.get().open("mgj://shop?id=5");
        // Exactly one entry event is expected for the shop page.
        waitFor(() -> pio("mgj://shop?id=5", "i").size() == 1);
        shop.pause();
        waitFor(() -> pio("mgj://shop?id=5", "o").size() == 1);
        // The shared in_id pairs the exit record with its entry.
        assertEquals(pio("mgj://shop?id=5", "i").get(0).get("in_id"), pio("mgj://shop?id=5", "o").get(0).get("in_id"));

        // the next screen is reached from the shop: its refer and the last step of its path
        ShopScreen detail = Robolectric.buildActivity(ShopScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mgj://detail?iid=9"))).setup().get();
        assertEquals("mgj://shop?id=5", detail.getReferUrl());
        // The test fixes the path length at five, with the previous page at the last index, 4.
        assertEquals(5, detail.getPageTags().size());
        assertEquals("mgj://shop?id=5", detail.getPageTags().get(4));
        waitFor(() -> pio("mgj://detail?iid=9", "i").size() == 1);
        assertEquals("mgj://shop?id=5", pio("mgj://detail?iid=9", "i").get(0).get("refer"));
        // The detail screen was never paused, so no exit is recorded for it.
        assertTrue(pio("mgj://detail?iid=9", "o").isEmpty());
    }
}
