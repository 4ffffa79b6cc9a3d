package com.brivazo.xcore.ui.touch.gesture;

/**
 * Receives gestures: capturing from the outermost node inward, then performGesture from the hit
 * node outward.
 */
public interface GestureTarget {

    void onCaptureGestureEvent(GestureEvent gestureEvent);

    void performGesture(GestureEvent gestureEvent);
}
