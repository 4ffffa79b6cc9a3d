/*
 * Collects events and serialises the batch by joining each non-null event's toString in insertion
 * order; an empty batch gives an empty string, and clear empties the list so the batch can be
 * reused.
 */
package com.brivazo.vegetaglass;

import java.util.ArrayList;
import java.util.List;

public class EventBatch {
    private List<BaseEvent2> events = new ArrayList<BaseEvent2>(10);

    public void add(BaseEvent2 baseEvent) {
        events.add(baseEvent);
    }

    public void clear() {
        events.clear();
    }

    public String toString() {
        if (events == null || events.size() == 0) {
            return "";
        }

        StringBuffer b = new StringBuffer();
        for (BaseEvent2 e : events) {
            if (e == null) {
                continue;
            }
            // Each subclass supplies its own format; ClientLog lines end in a newline but
            // PathRecord lines do not, so they are joined with no separator.
            b.append(e.toString());
        }

        return b.toString();
    }
}
