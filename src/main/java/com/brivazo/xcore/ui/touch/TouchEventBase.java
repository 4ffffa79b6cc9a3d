/*
 * Holds the flags for one touch. Consumed stops the dispatcher's loops over targets, and
 * propagationStopped becomes dispatchTouchEvent's return value. The pointer id is taken from the
 * MotionEvent's action index when the object is built.
 */
package com.brivazo.xcore.ui.touch;

import android.view.MotionEvent;

public class TouchEventBase {
    private int pointerId;
    private boolean propagationStopped;
    private boolean consumed = false;

    private MotionEvent event;

    public TouchEventBase(MotionEvent motionEvent) {
        super();
        this.event = motionEvent;
        this.pointerId = event.getPointerId(event.getActionIndex());
    }

    public void consume() {
        consumed = true;
    }

    public void stopPropagation() {
        propagationStopped = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public boolean isPropagationStopped() {
        return propagationStopped;
    }

    /**
     * TouchTracker calls this on each point it returns, so flags set during an earlier event do
     * not carry over.
     */
    public void reset() {
        consumed = false;
        propagationStopped = false;
    }
    
    public MotionEvent getEvent() {
        return event;
    }

    public int getPointerId() {
        return pointerId;
    }

}
