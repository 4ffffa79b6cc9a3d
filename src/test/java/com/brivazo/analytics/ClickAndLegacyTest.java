/*
 * Covers two ways into tracking. PageTrackAspect's click advice, given a JoinPoint built by hand,
 * records a fingerprint of the clicked view and its parents in the page trace. LegacyAnalytics
 * calls end up in the event store that StoreProbe reads.
 */
package com.brivazo.analytics;

import static com.brivazo.analytics.AnalyticsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.aspect.PageTrackAspect;
import com.brivazo.track.HashEncoder;
import com.brivazo.track.TrackSession;
import com.brivazo.utils.LegacyAnalytics;

import org.aspectj.lang.JoinPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ClickAndLegacyTest {

    @Test
    public void clickFingerprintGoesIntoThePageTrace() {
        // TextView inside LinearLayout inside FrameLayout. The fingerprint input lists the class
        // names from the clicked view outward to the root.
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView label = new TextView(RuntimeEnvironment.getApplication());
        row.addView(label);
        root.addView(row);
        // the join point of an onClick(View) call, as the woven advice gets it
        JoinPoint click = (JoinPoint) Proxy.newProxyInstance(JoinPoint.class.getClassLoader(),
                new Class<?>[]{JoinPoint.class},
                (proxy, method, args) -> method.getName().equals("getArgs") ? new Object[]{label} : null);

        // Only getArgs is answered, with the clicked label. Every other JoinPoint method returns
        // null.
        PageTrackAspect.getInstance().traceViewClick(click);

        assertEquals(HashEncoder.fingerprint("TextViewLinearLayoutFrameLayout"),
                TrackSession.getInstance().getRecordString());
    }

    @Test
    public void legacyCallsReachTheTracker() {
        // Only this test needs the pipeline running. The click test works on TrackSession alone.
        AnalyticsFixture.start();
        LegacyAnalytics.getInstance().trackEventWithKeyValue("20034", "from", "cart");
        LegacyAnalytics.getInstance().trackEvent("91120");
        // Waits for the later call, then checks that the earlier key-value event, with its from
        // field, is in the store too.
        waitFor(() -> StoreProbe.contents().stream().anyMatch(c -> c.contains("\"eid\":\"91120\"")));
        assertTrue(StoreProbe.contents().stream()
                .anyMatch(c -> c.contains("\"eid\":\"20034\"") && c.contains("\"from\":\"cart\"")));
    }
}
