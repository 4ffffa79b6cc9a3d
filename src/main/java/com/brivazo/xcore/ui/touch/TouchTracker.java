/*
 * Turns MotionEvents into TouchPoints keyed by pointer id. activePoints holds fingers currently
 * down, and changedPoints is rebuilt on each call with the fingers this event affected. A down
 * creates a point; an up updates it and removes it from the active set; a move updates each
 * pointer but marks only those that moved; a cancel marks every active point and empties the set.
 */
package com.brivazo.xcore.ui.touch;

import android.util.SparseArray;
import android.view.MotionEvent;

class TouchTracker {

    SparseArray<TouchPoint> activePoints = new SparseArray<TouchPoint>();
    SparseArray<TouchPoint> changedPoints = new SparseArray<TouchPoint>();
    
    public TouchPoint trackEvent(MotionEvent event) {
        TouchPoint changedPoint = null;

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        int pointerCount = event.getPointerCount();
        
        // Cleared first so it reflects only this event.
        changedPoints.clear();

        float relX = event.getX();
        float relY = event.getY();
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // Offset between view and raw coordinates, taken from the first pointer and added to each
        // pointer's local position. Example: getX 10 and getRawX 110 give delta 100, so a pointer
        // at x 40 gets screen x 140.
        float deltaX = rawX - relX;
        float deltaY = rawY - relY;
        long timeStamp = event.getEventTime();
        
        float curX = event.getX(actionIndex);
        float curY = event.getY(actionIndex);
        
        // The action is masked so that pointer-down and pointer-up events with index bits still
        // match their cases.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                changedPoint = new TouchPoint(this, event, curX, curY, curX + deltaX, curY
                        + deltaY, timeStamp, TouchEventType.START);
                activePoints.put(pointerId, changedPoint);
                changedPoints.put(pointerId, changedPoint);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer must already be active from an earlier down.
                changedPoint = activePoints.get(pointerId);
                changedPoint.update(curX, curY, curX + deltaX, curY + deltaY, timeStamp,
                        TouchEventType.END);
                activePoints.remove(pointerId);
                changedPoints.put(pointerId, changedPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returns the last pointer's point, even when that pointer did not move.
                for(int i = 0; i < pointerCount; i++) {
                    int id = event.getPointerId(i);
                    changedPoint = activePoints.get(id);
                    relX = event.getX(i);
                    relY = event.getY(i);
                    if (changedPoint.update(relX, relY, relX + deltaX, relY + deltaY, timeStamp,
                            TouchEventType.MOVE)) {
                        changedPoints.put(id, changedPoint);
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // Keeps each position and changes only the type and timestamp.
                for (int i = 0; i < activePoints.size(); i++) {
                    changedPoint = activePoints.valueAt(i);
                    changedPoint.update(changedPoint.getClientX(), changedPoint.getClientY(),
                            changedPoint.getScreenX(), changedPoint.getScreenY(), timeStamp,
                            TouchEventType.CANCEL);
                    changedPoints.put(changedPoint.getPointerId(), changedPoint);
                }
                activePoints.clear();
                break;
            default:
                break;
        }
        
        // Other actions return null; a returned point has its flags cleared.
        if (changedPoint != null)
            changedPoint.reset();
        
        return changedPoint;
    }
    
    public SparseArray<TouchPoint> getActivePoints() {
        return activePoints;
    }

    public SparseArray<TouchPoint> getChangedPoints() {
        return changedPoints;
    }

    public void clear() {
        activePoints.clear();
        changedPoints.clear();
    }
}
