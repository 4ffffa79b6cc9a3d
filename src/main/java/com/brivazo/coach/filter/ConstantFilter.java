/*
 * Gives the same fixed answer for every event: true by default, or the value passed to the
 * constructor.
 */
package com.brivazo.coach.filter;

import com.brivazo.coach.CoachEvent;

public class ConstantFilter implements EventFilter {
    public boolean value = true;

    public ConstantFilter() {
    }

    public ConstantFilter(boolean value) {
        this.value = value;
    }

    @Override
    public boolean accept(CoachEvent event) {
        return value;
    }
}
