/*
 * Builds script-side touch events from TouchPoints and reuses instances through a synchronized
 * pool of up to nine. obtain takes a pooled event or makes a new one, then init sets the type, the
 * timestamp, both touch lists with px converted to dp, and a source element built from the
 * target's shadow node. A native target of 0 resets the event and hands it back to the pool.
 */
package com.brivazo.xcore.ui.touch;

import android.support.v4.util.Pools;
import android.util.SparseArray;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.jscore.core.JSArray;
import com.brivazo.jscore.core.JSObject;
import com.brivazo.jscore.core.JSTargetObject;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;

public class JSTouchEvent extends JSEvent {

    /**
     * Synchronized, so acquire and release may come from different threads.
     */
    private static final Pools.SynchronizedPool<JSTouchEvent> EVENTS_POOL;
    private static final int POOL_SIZE = 9;

    private static final String KEY_CHANGED_TOUCHES = "changedTouches";
    private static final String KEY_TOUCHES = "touches";
    private static final String KEY_CLIENT_X = "clientX";
    private static final String KEY_CLIENT_Y = "clientY";
    private static final String KEY_SCREEN_X = "screenX";
    private static final String KEY_SCREEN_Y = "screenY";

    static {
        EVENTS_POOL = new Pools.SynchronizedPool<JSTouchEvent>(POOL_SIZE);
    }

    public JSTouchEvent(String eventType) {
        super(eventType);
    }

    public static JSTouchEvent obtain(TouchPoint touchPoint) {
        // When EVENTS_POOL.acquire() yields null, a new event is built with the point's event name.
        // Either way, init then fills it from the point.
        JSTouchEvent event = EVENTS_POOL.acquire();
        if (event == null) {
            event = new JSTouchEvent(touchPoint.getEventType().getEventName());
        }
        event.init(touchPoint);
        return event;
    }

    /**
     * type, timeStamp, both touch arrays and the source element are all set here from the point.
     */
    private void init(TouchPoint touchPoint) {
        type = touchPoint.getEventType().getEventName();
        timeStamp = touchPoint.getTimeStamp();
        initChangedTouches(touchPoint);
        initTouches(touchPoint);

        // The point's target must be an INodeImpl, or this cast throws.
        ShadowNode shadowNode = ((INodeImpl) touchPoint.getTarget()).getShadowNode();
        setSrcElement(new JSTargetObject(new LazyGetForElement(shadowNode)));
    }

    private void initChangedTouches(TouchPoint touchPoint) {
        // changedTouches holds only the pointers the tracker marked as changed for this
        // MotionEvent, each with client and screen coordinates in dp.
        JSArray array = new JSArray();
        setProperty(KEY_CHANGED_TOUCHES, array);

        SparseArray<TouchPoint> changedTouches = touchPoint.getChangedTouches();
        for (int i = 0; i < changedTouches.size(); i++) {
            TouchPoint changedPoint = changedTouches.valueAt(i);
            JSObject point = new JSObject();
            setClientAxis(point, (float) CssStyle.pxToDp(changedPoint.getClientX()),
                    (float) CssStyle.pxToDp(changedPoint.getClientY()));
            setScreenAxis(point, (float) CssStyle.pxToDp(changedPoint.getScreenX()),
                    (float) CssStyle.pxToDp(changedPoint.getScreenY()));
            array.add(point);
        }
    }

    /**
     * touches holds the pointers still down, so after a lift the lifted pointer appears in
     * changedTouches but not here.
     */
    private void initTouches(TouchPoint touchPoint) {
        JSArray array = new JSArray();
        setProperty(KEY_TOUCHES, array);

        SparseArray<TouchPoint> touches = touchPoint.getTouches();
        for (int i = 0; i < touches.size(); i++) {
            TouchPoint touch = touches.valueAt(i);
            JSObject point = new JSObject();
            setClientAxis(point, (float) CssStyle.pxToDp(touch.getClientX()), (float) CssStyle.pxToDp(touch.getClientY()));
            setScreenAxis(point, (float) CssStyle.pxToDp(touch.getScreenX()), (float) CssStyle.pxToDp(touch.getScreenY()));
            array.add(point);
        }
    }

    private void setClientAxis(JSObject point, float clientX, float clientY) {
        point.setProperty(KEY_CLIENT_X, clientX);
        point.setProperty(KEY_CLIENT_Y, clientY);
    }

    private void setScreenAxis(JSObject point, float screenX, float screenY) {
        point.setProperty(KEY_SCREEN_X, screenX);
        point.setProperty(KEY_SCREEN_Y, screenY);
    }

    @Override
    public void setNativeTarget(int target) {
        super.setNativeTarget(target);
        // A target of 0 resets this event and releases it to the pool for a later obtain.
        if (target == 0) {
            recycle();
        }
    }

    /**
     * If the pool already holds nine events, release returns false and this instance is simply not
     * kept.
     */
    public void recycle() {
        reset();
        EVENTS_POOL.release(this);
    }
}
