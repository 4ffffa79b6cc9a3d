package com.brivazo.coach;

/**
 * An event posted to the Coach: its id and the component that sent it.
 */
public class CoachEvent {
    private final String eventId;
    private final Object source;

    public CoachEvent(String eventId, Object source) {
        this.eventId = eventId;
        this.source = source;
    }

    public String getEventId() {
        return eventId;
    }

    public Object getSource() {
        return source;
    }

    /**
     * The class of the sending component, or null for an event without a source.
     */
    public Class<?> getComponentClass() {
        return source == null ? null : source.getClass();
    }
}
