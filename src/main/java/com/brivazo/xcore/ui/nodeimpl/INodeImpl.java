package com.brivazo.xcore.ui.nodeimpl;

import android.view.View;

import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.touch.TouchTarget;

/**
 * The native side of a shadow node: its view, and the operations the node sends to it.
 */
public interface INodeImpl extends TouchTarget {

    View getView();

    ShadowNode getShadowNode();

    void bindShadowNode(ShadowNode shadowNode);

    void unbindShadowNode();

    /** The attribute for operator has changed; its value is on the shadow node. */
    void doSetAttr(Operator operator);

    void doAction(Operator operator, Object... args);

    /** Places the view at its shadow node's position. */
    void layoutNodeImpl();

    void addEventListener(String eventType);

    void removeEventListener(String eventType);
}
