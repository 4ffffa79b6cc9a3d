/*
 * Routes MotionEvents through the node tree. TouchTracker turns each event into a TouchPoint. On
 * the first down, the hit node and its ancestors become a target stack with the root first. The
 * point then goes root to leaf for capturing, leaf to root for bubbling unless consumed, and
 * finally to the gesture detector. Up or cancel clears the stack, tracker and detector, so the
 * next down collects new targets.
 */
package com.brivazo.xcore.ui.touch;

import android.content.Context;
import android.view.MotionEvent;

import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.touch.gesture.GestureDetector;

import java.util.Collections;
import java.util.Stack;

public class TouchDispatcher {

    private INodeImpl rootNode;
    private TouchTracker tracker;
    private GestureDetector gestureDetector;
    private Stack<TouchTarget> targetStack;

    public TouchDispatcher(Context context, INodeImpl rootNode) {
        this.rootNode = rootNode;
        tracker = new TouchTracker();
        gestureDetector = new GestureDetector(context);
        targetStack = new Stack<TouchTarget>();
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        TouchPoint point = tracker.trackEvent(event);
        // The tracker returns null for actions it ignores; an up or cancel still clears all state.
        if (point == null) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL)
                reset();
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A later finger's pointer-down never equals ACTION_DOWN, so extra fingers reuse the
            // stack built for the first.
            if (targetStack.size() == 0) {
                collectTargets(new FloatPoint(point.getClientPosition()));
            }
        }

        if (!targetStack.empty()) {
            // After the reverse in collectTargets, the last element is the deepest hit node.
            point.setTarget(targetStack.lastElement());
        }

        dispatchCapturing(point);

        if (!point.isConsumed()) {
            dispatchBubbling(point);
        }

        gestureDetector.onTouchEvent(point);
        
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)
            reset();

        // Returns the stop-propagation flag, not the consumed flag.
        return point.isPropagationStopped();
    }

    private void collectTargets(FloatPoint floatPoint) {
        // The hit test result is cast to INodeImpl and must have a shadow node.
        INodeImpl nodeImpl = (INodeImpl) rootNode.hitTest(floatPoint);
        ShadowNode node = nodeImpl.getShadowNode();
        // walk up from the hit node, collecting every node that has an impl
        while (node != null) {
            if (node.getNodeImpl() != null) {
                targetStack.push(node.getNodeImpl());
            }
            // nodes with this position type continue the walk from the root
            if (node.getStyle().getPositionType() == 49152) {
                node = rootNode.getShadowNode();
            } else {
                node = node.getParent();
            }
        }

        // The walk pushed the deepest node first. Reversing puts the root at index 0 and the hit
        // node last, which the forward capturing loop and the backward bubbling loop both rely on.
        Collections.reverse(targetStack);
        for (TouchTarget target : targetStack) {
            gestureDetector.addTarget(target);
        }
    }

    private void dispatchCapturing(TouchPoint point) {
        // Runs from the root to the hit node and stops at the first target that consumes.
        for (int i = 0; i < targetStack.size(); i++) {
            final TouchTarget current = targetStack.get(i);
            point.setCurrentTarget(current);
            current.onCapturingTouchEvent(point);
            if (point.isConsumed())
                break;
        }
    }

    private void dispatchBubbling(TouchPoint point) {
        if (targetStack.empty())
            return;

        // Runs from the hit node back to the root and stops once consumed.
        for (int i = targetStack.size() - 1; i >= 0; i--) {
            final TouchTarget current = targetStack.elementAt(i);
            performTouchOn(current, point);
            if (point.isConsumed())
                break;
        }
    }

    private void performTouchOn(TouchTarget node, TouchPoint point) {
        point.setCurrentTarget(node);
        node.performTouch(point);
    }

    private void reset() {
        targetStack.clear();
        tracker.clear();
        gestureDetector.reset();
    }
}
