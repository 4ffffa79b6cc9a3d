package com.brivazo.xcore.ui.touch;

/**
 * The kinds of touch and gesture events, with the names page JS listens for.
 */
public enum TouchEventType {
    START("touchstart"),
    MOVE("touchmove"),
    END("touchend"),
    CANCEL("touchcancel"),
    TAP("tap"),
    LONG_TAP("longtap");

    private final String eventName;

    TouchEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
