/*
 * Single-method test that decides whether a coach event passes.
 */
package com.brivazo.coach.filter;

import com.brivazo.coach.CoachEvent;

public interface EventFilter {
    boolean accept(CoachEvent event);
}
