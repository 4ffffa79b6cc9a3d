/*
 * Paints a text layout stored on its shadow node into the content box that BaseWidget prepares.
 * The layout is fetched fresh on every draw, and replacing it through SET_LAYOUT triggers a
 * repaint.
 */
package com.brivazo.xcore.ui.nodeimpl.widget;

import android.graphics.Canvas;
import android.text.Layout;

import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.cssnode.CSSLabelNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.cssnode.operator.Operator;

public class LabelWidget extends BaseWidget {

    private Layout mLayout;

    public LabelWidget(ShadowNode shadowNode, NodeContext cssNodeContext) {
        super(shadowNode, cssNodeContext);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The layout attribute is read again at each draw; when it is missing, nothing is painted.
        mLayout = (Layout) mShadowNode.getAttribute(CSSLabelNode.OperatorType.SET_LAYOUT);
        if(mLayout != null) {
            mLayout.draw(canvas);
        }
    }

    @Override
    public void doSetAttr(Operator operator, Object[] args) {
        super.doSetAttr(operator, args);
        if(operator == CSSLabelNode.OperatorType.SET_LAYOUT) {
            invalidate();
        }
    }
}
