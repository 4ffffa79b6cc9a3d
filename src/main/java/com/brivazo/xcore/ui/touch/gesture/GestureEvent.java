/*
 * A recognised gesture: its type, the target it was hit on, and the client position and time stamp
 * of the point that ended it, all fixed at construction, plus two flags that handlers set.
 * GestureDetector checks the consumed flag after each target to stop delivery.
 */
package com.brivazo.xcore.ui.touch.gesture;

import com.brivazo.xcore.ui.touch.TouchEventType;
import com.brivazo.xcore.ui.touch.TouchPoint;

/**
 * A recognised gesture (tap, long tap) on a target, with the point it ended at.
 */
public class GestureEvent {
    private final TouchEventType eventType;
    private final GestureTarget target;
    private final float clientX;
    private final float clientY;
    private final long timeStamp;
    /**
     * Set by consume; GestureDetector stops delivering the event once it is true.
     */
    private boolean consumed;
    /**
     * Set by stopPropagation and read through isPropagationStopped; GestureDetector checks only
     * consumed, not this flag.
     */
    private boolean propagationStopped;

    public GestureEvent(TouchEventType eventType, GestureTarget target, TouchPoint point) {
        this.eventType = eventType;
        this.target = target;
        // The point's values are copied, so the event keeps no reference to the TouchPoint.
        this.clientX = point.getClientX();
        this.clientY = point.getClientY();
        this.timeStamp = point.getTimeStamp();
    }

    public TouchEventType getEventType() {
        return eventType;
    }

    public GestureTarget getTarget() {
        return target;
    }

    public float getClientX() {
        return clientX;
    }

    public float getClientY() {
        return clientY;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void stopPropagation() {
        propagationStopped = true;
    }

    public boolean isPropagationStopped() {
        return propagationStopped;
    }
}
