/*
 * A base for lightweight widgets that have no Android view of their own and paint straight onto
 * their parent view's canvas at the frame of their shadow node. draw sets up the translation and
 * border clip, then hands off to the subclass's onDraw between the draw helper's before and after
 * hooks. Repaints are requested as invalidations of the parent view over the widget's frame.
 */
package com.brivazo.xcore.ui.nodeimpl.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.delegate.DrawHelper;
import com.brivazo.xcore.ui.nodeimpl.delegate.IDrawNode;

public abstract class BaseWidget implements IDrawNode, IWidget {

    protected DrawHelper mDrawHelper;
    protected ShadowNode mShadowNode;
    private final NodeContext cssNodeContext;

    public BaseWidget(ShadowNode shadowNode,NodeContext cssNodeContext) {
        this.mShadowNode = shadowNode;
        this.cssNodeContext = cssNodeContext;
        mDrawHelper = new DrawHelper(this);
    }

    @Override
    public ViewGroup getParentView() {
        // The parent's view is cast to a ViewGroup; null is returned if any link of node, parent
        // or parent impl is absent.
        if(mShadowNode != null && mShadowNode.getParent() != null
                && mShadowNode.getParent().getNodeImpl() != null) {
            return (ViewGroup) mShadowNode.getParent().getNodeImpl().getView();
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void doSetAttr(Operator operator, Object[] args) {
    }

    protected Rect borderBox = new Rect();

    @Override
    public final void draw(Canvas canvas) {
        // Attributes are synced before drawing so the helper's before and after hooks use current
        // style.
        mDrawHelper.updateAttr();
        canvas.save();
        canvas.translate(mShadowNode.getPosition().left,mShadowNode.getPosition().top);
        mDrawHelper.beforeDraw(canvas);
        // The content box is inset by the border width on every side: a 100x40 frame with a 2 px
        // border gives the rectangle (2,2,98,38).
        borderBox.set(mShadowNode.getStyle().borderWidth, mShadowNode.getStyle().borderWidth, mShadowNode.getPosition().getWidth() - mShadowNode.getStyle().borderWidth, mShadowNode.getPosition().getHeight() - mShadowNode.getStyle().borderWidth);
        canvas.clipRect(borderBox);
        // Moves the origin inside the border so that onDraw paints from (0,0) within the content
        // box.
        canvas.translate(borderBox.left, borderBox.top);
        onDraw(canvas);
        mDrawHelper.afterDraw(canvas);
        // Restores the save at the start, undoing both translations and the clip for siblings that
        // are drawn later.
        canvas.restore();
    }

    @Override
    public void invalidate() {
        // The frame is in parent coordinates, which is why the parent view is invalidated and not
        // a view of this widget.
        Rect rect = new Rect(mShadowNode.getPosition().left, mShadowNode.getPosition().top, mShadowNode.getPosition().right, mShadowNode.getPosition().bottom);
        if(getParentView() != null) {
            getParentView().invalidate(rect);
        }
    }

    @Override
    public void doAction(Operator operator, Object[] args) {
        // Position and style syncs both change what is painted, so each one triggers a repaint.
        if(operator == CSSBaseNode.OperatorType.SYNC_POSITION
                ||operator == CSSBaseNode.OperatorType.SYNC_STYLE) {
            invalidate();
        }
    }

    @Override
    public ShadowNode getShadowNode() {
        return mShadowNode;
    }

    @Override
    public CoreContext getContext() {
        return cssNodeContext.getCoreContext();
    }
}
