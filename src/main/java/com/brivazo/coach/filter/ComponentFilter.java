/*
 * Accepts an event only when its component class is the very Class object given to the
 * constructor, compared by reference.
 */
package com.brivazo.coach.filter;

import com.brivazo.coach.CoachEvent;

public class ComponentFilter implements EventFilter {
    private Class<?> componentClass;

    public ComponentFilter(Class<?> componentClass) {
        this.componentClass = componentClass;
    }

    @Override
    public boolean accept(CoachEvent event) {
        return this.componentClass == event.getComponentClass();
    }
}
