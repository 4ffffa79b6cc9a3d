package com.brivazo.coach;

import com.brivazo.coach.filter.EventFilter;

import java.lang.reflect.Method;

/**
 * What a component does for an event: a method named by a selector in the rules, or an annotated
 * method, on components of the given class whose events the filter accepts.
 */
public class EventAction {
    private final String selector;
    private final Method method;
    private final Class<?> componentClass;
    private final EventFilter filter;

    public EventAction(String selector, Class<?> componentClass, EventFilter filter) {
        this.selector = selector;
        this.method = null;
        this.componentClass = componentClass;
        this.filter = filter;
    }

    public EventAction(Method method, Class<?> componentClass, EventFilter filter) {
        this.selector = method.getName();
        this.method = method;
        this.componentClass = componentClass;
        this.filter = filter;
    }

    public String getSelector() {
        return selector;
    }

    /**
     * The annotated method, or null for an action from the rules.
     */
    public Method getMethod() {
        return method;
    }

    public Class<?> getComponentClass() {
        return componentClass;
    }

    public EventFilter getFilter() {
        return filter;
    }
}
