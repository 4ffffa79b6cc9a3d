package com.brivazo.coach;

import com.google.gson.JsonArray;
import com.brivazo.coach.parse.JsonEventConfigParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event bus of a page's components: a posted {@link CoachEvent} runs the actions the page's
 * rules (and {@link CoachSubscribe} methods) give its event id, on the bound container and the
 * registered components of each action's class whose filter accepts the event. An action's method
 * takes the event, or nothing.
 */
public class Coach {

    private final Map<String, Class<?>> mComponentClasses;
    private Map<String, List<EventAction>> mActions = Collections.emptyMap();
    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();
    private Object mContainer;

    /** @param componentClasses the component classes by the ids the rules name them with */
    @SuppressWarnings("unchecked")
    public Coach(Map componentClasses) {
        mComponentClasses = componentClasses == null ? new HashMap<String, Class<?>>()
                : new HashMap<String, Class<?>>(componentClasses);
    }

    /** Forgets the rules, the container and the subscribers. */
    public void reset() {
        mActions = Collections.emptyMap();
        mSubscribers.clear();
        mContainer = null;
    }

    public void setRules(String templateId, JsonArray rules) {
        mActions = new JsonEventConfigParser(mComponentClasses).parse(rules);
    }

    public void bindContainer(Object container) {
        mContainer = container;
    }

    public void register(Object subscriber) {
        if (subscriber != null && !mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(Object event) {
        if (!(event instanceof CoachEvent)) {
            return;
        }
        CoachEvent coachEvent = (CoachEvent) event;
        List<EventAction> actions = mActions.get(coachEvent.getEventId());
        if (actions == null) {
            return;
        }
        List<Object> targets = new ArrayList<>(mSubscribers);
        if (mContainer != null) {
            targets.add(mContainer);
        }
        for (EventAction action : actions) {
            if (action.getFilter() != null && !action.getFilter().accept(coachEvent)) {
                continue;
            }
            for (Object target : targets) {
                if (action.getComponentClass() != null && action.getComponentClass().isInstance(target)) {
                    invoke(action, target, coachEvent);
                }
            }
        }
    }

    private static void invoke(EventAction action, Object target, CoachEvent event) {
        try {
            Method method = action.getMethod() != null ? action.getMethod() : find(target.getClass(), action.getSelector());
            if (method == null) {
                return;
            }
            method.setAccessible(true);
            if (method.getParameterTypes().length == 1) {
                method.invoke(target, event);
            } else {
                method.invoke(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The method named selector taking a CoachEvent, else taking nothing, in the class or above. */
    private static Method find(Class<?> clazz, String selector) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (m.getName().equals(selector)
                        && (params.length == 0 || (params.length == 1 && params[0].isAssignableFrom(CoachEvent.class)))) {
                    return m;
                }
            }
        }
        return null;
    }
}
