/*
 * Contract a node must meet to take part in touch dispatch and gestures: hit testing, the
 * capturing pass and the bubbling pass.
 */
package com.brivazo.xcore.ui.touch;

import com.brivazo.xcore.ui.touch.gesture.GestureTarget;

public interface TouchTarget extends GestureTarget {
    
    TouchTarget hitTest(FloatPoint floatPoint);

    void onCapturingTouchEvent(TouchPoint touchPoint);
    
    void performTouch(TouchPoint touchPoint);

}
