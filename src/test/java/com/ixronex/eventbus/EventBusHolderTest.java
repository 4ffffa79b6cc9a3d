/*
 * Checks that EventBusHolder delivers a posted String to an Otto subscriber until that subscriber
 * is unregistered, so only the first of two posts arrives.
 */
package com.ixronex.eventbus;

import static org.junit.Assert.assertEquals;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusHolderTest {

    public static class Listener {
        final List<String> got = new ArrayList<>();

        /**
         * Otto routes events by parameter type, so this method receives every String posted while
         * the listener is registered.
         */
        @Subscribe
        public void on(String event) {
            got.add(event);
        }
    }

    @Test
    public void postedEventReachesSubscriberUntilUnregistered() {
        Listener listener = new Listener();
        EventBusHolder.register(listener);
        EventBusHolder.post("first");
        EventBusHolder.unregister(listener);
        EventBusHolder.post("second");
        assertEquals(1, listener.got.size());
        assertEquals("first", listener.got.get(0));
    }
}
