/*
 * Recognises a tap or a long tap from one pointer's touch sequence and hands it to the targets
 * registered for that sequence. Callers add the targets, outermost first, and pass in each
 * TouchPoint: START records the down point and time, MOVE marks the sequence as moved once either
 * axis strays past the touch slop, and END fires a gesture only if nothing moved. Delivery runs a
 * capture pass from the outermost target inward, then a pass from the hit target outward, and
 * stops as soon as the event is consumed. START does not clear the targets; reset does that for
 * the next sequence.
 */
package com.brivazo.xcore.ui.touch.gesture;

import android.content.Context;
import android.view.ViewConfiguration;

import com.brivazo.xcore.ui.touch.TouchEventType;
import com.brivazo.xcore.ui.touch.TouchPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one pointer's touches into a tap (short, still) or a long tap (held still), and hands the
 * gesture to the targets the touch went down on.
 */
public class GestureDetector {
    /**
     * The platform's touch slop in pixels; a move beyond it on either axis rules out a tap.
     */
    private final int touchSlop;
    private final int longPressTimeout;
    /**
     * Targets in the order added; the last one is the node that was hit.
     */
    private final List<GestureTarget> targets = new ArrayList<>();
    private float downX;
    private float downY;
    private long downTime;
    private boolean moved;

    public GestureDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /** Targets from the outermost node to the hit node. */
    public void addTarget(GestureTarget target) {
        targets.add(target);
    }

    public void onTouchEvent(TouchPoint point) {
        if (point == null) {
            return;
        }
        switch (point.getEventType()) {
            case START:
                downX = point.getClientX();
                downY = point.getClientY();
                downTime = point.getTimeStamp();
                moved = false;
                break;
            case MOVE:
                // Once set, moved stays true, so drifting back to the down point does not bring
                // the tap back. With a slop of 16, a move of 20 px on one axis is enough.
                moved |= Math.abs(point.getClientX() - downX) > touchSlop
                        || Math.abs(point.getClientY() - downY) > touchSlop;
                break;
            case END:
                if (!moved && !targets.isEmpty()) {
                    // With a 500 ms timeout, a release 600 ms after the down gives LONG_TAP and
                    // one after 499 ms gives TAP; a cancelled sequence fires nothing.
                    boolean longTap = point.getTimeStamp() - downTime >= longPressTimeout;
                    dispatch(longTap ? TouchEventType.LONG_TAP : TouchEventType.TAP, point);
                }
                break;
            default:
                break;
        }
    }

    private void dispatch(TouchEventType type, TouchPoint point) {
        // The event names the innermost target, the last one added.
        GestureEvent event = new GestureEvent(type, targets.get(targets.size() - 1), point);
        for (GestureTarget target : targets) {
            target.onCaptureGestureEvent(event);
            if (event.isConsumed()) {
                return;
            }
        }
        // The second pass starts at the hit node and works outward.
        for (int i = targets.size() - 1; i >= 0; i--) {
            targets.get(i).performGesture(event);
            if (event.isConsumed()) {
                return;
            }
        }
    }

    /**
     * Clears the targets so that the next sequence starts with none.
     */
    public void reset() {
        targets.clear();
        moved = false;
    }
}
