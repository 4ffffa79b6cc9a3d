/*
 * Tests the Android logging adapter through Robolectric's ShadowLog, which captures what would go
 * to the system log, and the MessageFormatter that fills {} anchors.
 */
package com.brivazo.slf4j.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoggerAdapterTest {

    @Test
    public void formatsArgumentsIntoAnchors() {
        AndroidLoggerAdapter.setLogLevel(LogLevel.DEBUG);
        AndroidLoggerAdapter logger = new AndroidLoggerAdapter(AndroidLoggerAdapterTest.class.getName());
        IllegalStateException boom = new IllegalStateException("boom");
        logger.info("user {} bought {} items", "ann", 3);
        // A Throwable beyond the two anchors is passed on as the entry's throwable, not formatted
        // into the text.
        logger.warn("failed {} after {}", "pay", 2, boom);
        // Trace sits below the DEBUG level set above, so only two of the three calls are logged.
        logger.trace("hidden {}", 1);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AndroidLoggerAdapter.getLogTag());
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("user ann bought 3 items"));
        assertTrue(logs.get(1).msg, logs.get(1).msg.startsWith("failed pay after 2"));
        assertSame(boom, logs.get(1).throwable);
    }

    @Test
    public void formatterRules() {
        // An escaped anchor prints as a literal {} and takes no argument, so b fills the second
        // anchor. An array argument prints its elements, and an anchor with no argument left stays
        // as {}.
        assertEquals("a {} b", MessageFormatter.arrayFormat("a \\{} {}", new Object[] {"b"}).getMessage());
        assertEquals("x=[1, 2] y={}", MessageFormatter.arrayFormat("x={} y={}", new Object[] {new Integer[] {1, 2}}).getMessage());
        RuntimeException e = new RuntimeException();
        // A throwable that fills an anchor is formatted as text and is not returned as the tuple's
        // throwable.
        MessageFormatter.FormattingTuple used = MessageFormatter.arrayFormat("e={}", new Object[] {e});
        assertEquals("e=" + e, used.getMessage());
        assertEquals(null, used.getThrowable());
    }
}
