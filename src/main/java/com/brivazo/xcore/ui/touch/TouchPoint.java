/*
 * Represents one finger: its client and screen positions, event type and timestamp, plus the
 * targets set during dispatch. TouchTracker creates it on down and updates it in place on move, up
 * and cancel, so one instance lasts for that finger's whole press. getTouches and
 * getChangedTouches read the tracker's live sets.
 */
package com.brivazo.xcore.ui.touch;

import android.util.SparseArray;
import android.view.MotionEvent;

public class TouchPoint extends TouchEventBase {

    private TouchTarget target;
    private TouchTarget currentTarget;
    private TouchTracker tracker;

    private TouchEventType eventType;
    private FloatPoint clientPosition;
    private FloatPoint screenPosition;
    private long timeStamp;

    TouchPoint(TouchTracker tracker, MotionEvent event, float clientX, float clientY, float screenX,
            float screenY, long timeStamp, TouchEventType eventType) {
        super(event);
        this.tracker = tracker;
        this.clientPosition = new FloatPoint(clientX, clientY);
        this.screenPosition = new FloatPoint(screenX, screenY);
        this.timeStamp = timeStamp;
        this.eventType = eventType;
    }

    /**
     * Timestamp and type are always updated. Returns true only if some coordinate differs; a move
     * to the same spot returns false, and the tracker then leaves the point out of changedPoints.
     */
    boolean update(float clientX, float clientY, float screenX, float screenY, long timeStamp,
            TouchEventType eventType) {
        this.timeStamp = timeStamp;
        this.eventType = eventType;

        boolean changed = clientX != clientPosition.posX || clientY != clientPosition.posY
            || screenX != screenPosition.posX || screenY != screenPosition.posY;
            
        if(!changed) {
            return false;
        }
        
        clientPosition.posX = clientX;
        clientPosition.posY = clientY;
        screenPosition.posX = screenX;
        screenPosition.posY = screenY;
        
        return true;
    }

    public float getClientX() {
        return clientPosition.posX;
    }

    public float getClientY() {
        return clientPosition.posY;
    }

    public float getScreenX() {
        return screenPosition.posX;
    }

    public float getScreenY() {
        return screenPosition.posY;
    }

    /**
     * Returns the live object that update writes into, not a copy; the dispatcher copies it before
     * hit testing.
     */
    public FloatPoint getClientPosition() {
        return clientPosition;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public TouchEventType getEventType() {
        return eventType;
    }

    public void setTarget(TouchTarget target) {
        this.target = target;
    }

    public TouchTarget getTarget() {
        return target;
    }

    public void setCurrentTarget(TouchTarget target) {
        currentTarget = target;
    }

    /**
     * These are the tracker's own arrays, so the next trackEvent call changes them.
     */
    public SparseArray<TouchPoint> getTouches() {
        return tracker.getActivePoints();
    }

    public SparseArray<TouchPoint> getChangedTouches() {
        return tracker.getChangedPoints();
    }

}
