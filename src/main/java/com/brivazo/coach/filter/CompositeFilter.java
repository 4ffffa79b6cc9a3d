/*
 * Combines filters with logical AND. add appends a filter and returns this so calls can be
 * chained, and accept stops at the first filter that rejects. With no filters added, every event
 * passes.
 */
package com.brivazo.coach.filter;

import com.brivazo.coach.CoachEvent;

import java.util.ArrayList;
import java.util.List;

public class CompositeFilter implements EventFilter {
    private List<EventFilter> filters = new ArrayList<>();

    public CompositeFilter add(EventFilter filter) {
        filters.add(filter);
        return this;
    }

    @Override
    public boolean accept(CoachEvent event) {
        for (EventFilter filter : filters) {
            if (!filter.accept(event)) {
                return false;
            }
        }
        return true;
    }
}
