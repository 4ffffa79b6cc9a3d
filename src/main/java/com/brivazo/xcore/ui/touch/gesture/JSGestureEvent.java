/*
 * Builds the JS event for a recognised gesture, with the gesture type's event name, the gesture's
 * time stamp, and clientX and clientY converted from px to dp. When the target is a node
 * implementation, the source element is a JSTargetObject that looks up the node's native target
 * only when JS asks for it, through LazyGetForElement.
 */
package com.brivazo.xcore.ui.touch.gesture;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.jscore.core.JSTargetObject;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.touch.LazyGetForElement;

/**
 * A gesture handed to JS, with its point in dp as clientX and clientY.
 */
public class JSGestureEvent extends JSEvent {

    public JSGestureEvent(String type) {
        super(type);
    }

    public static JSGestureEvent obtain(GestureEvent gesture) {
        JSGestureEvent event = new JSGestureEvent(gesture.getEventType().getEventName());
        event.timeStamp = gesture.getTimeStamp();
        // The gesture holds pixels; JS receives the same point in dp.
        event.setProperty("clientX", (float) CssStyle.pxToDp(gesture.getClientX()));
        event.setProperty("clientY", (float) CssStyle.pxToDp(gesture.getClientY()));
        // Targets that are not node implementations leave the event without a source element.
        if (gesture.getTarget() instanceof INodeImpl) {
            event.setSrcElement(new JSTargetObject(
                    new LazyGetForElement(((INodeImpl) gesture.getTarget()).getShadowNode())));
        }
        return event;
    }
}
