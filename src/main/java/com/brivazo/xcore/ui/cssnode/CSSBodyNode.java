/*
 * Root body node of the CSS node tree. At construction it sets a column flex layout, a white
 * background and pointer events. It keeps the size reported through IMPL_OP_UPDATE_BODY_SIZE,
 * measures and lays out the tree at that size, then passes REQUEST_LAYOUT on. setParseFinished and
 * addChildAt both start the context scheduler, and both guard the start with mDidFirstLayout, so
 * it runs at most once through them.
 */
package com.brivazo.xcore.ui.cssnode;

import android.view.View;

import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperatorType;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.util.Size2D;

public class CSSBodyNode extends CSSViewNode {
    public static final String NODE_TAG = "body";
    private static final String DEFAULT_BACKGROUND_COLOR = "#ffffffff";

    private INodeImpl mBodyNodeImpl;
    private Size2D mActualSize = new Size2D(0, 0);

    private boolean mDidFirstLayout = false;
    private boolean mDidParseFinished = false;

    public void activate() {
        mBodyNodeImpl = getShadowNode().getNodeImpl();
    }

    public enum OperatorType implements Operator {
        REQUEST_LAYOUT,
        COORDINATOR_ACTION,
        COORDINATOR_REMOVE,
        COORDINATOR_UPDATE
    }

    public CSSBodyNode(NodeContext context) {
        super(context, NODE_TAG, -1L);
        mStyle.setFlexDirection("column");
        mStyle.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        mStyle.setPointerEvents("auto");
        flushStyle();
    }

    public void attach(CSSBaseNode baseNode) {
        appendChild(baseNode);
    }

    /**
     * Lays out only when needsLayout holds. The stored width and height are the AT_MOST limits and
     * the tree is placed at the origin, so a zero width or height leaves the tree untouched.
     */
    public void layout() {
        if (!needsLayout()) {
            return;
        }

        // Width and height go in as AT_MOST specs.
        super.measure(BitMaskUtil.mergeTopBits(mActualSize.width, View.MeasureSpec.AT_MOST),
                BitMaskUtil.mergeTopBits(mActualSize.height, View.MeasureSpec.AT_MOST));
        super.layout(0, 0, mActualSize.width, mActualSize.height);

        passActionOp(OperatorType.REQUEST_LAYOUT);
    }

    /**
     * Unlike layout, this skips the dirty check and the stored size, and it does not update
     * mActualSize.
     */
    public void forceLayout(int width, int height) {
        super.measure(BitMaskUtil.mergeTopBits(width, View.MeasureSpec.AT_MOST),
                BitMaskUtil.mergeTopBits(height, View.MeasureSpec.AT_MOST));
        super.layout(0, 0, width, height);
        passActionOp(OperatorType.REQUEST_LAYOUT);
    }

    /**
     * Changing the size from 0x0 to 1080x1920 copies both values, marks the node dirty so
     * needsLayout passes, and lays out. An equal size does nothing.
     */
    public void updateSize(Size2D size2D) {
        if (!mActualSize.isSameAs(size2D)) {
            mActualSize.width = size2D.width;
            mActualSize.height = size2D.height;
            dirty();
            layout();
        }
    }

    public void setParseFinished() {
        mDidParseFinished = true;

        if (!mDidFirstLayout && mDidParseFinished) {
            mContext.getScheduler().start();
            mDidFirstLayout = true;
        }
    }

    /**
     * Both dimensions must be non-zero, so a body that has not yet received a size never measures.
     */
    private boolean needsLayout() {
        return (mActualSize.width != 0) && (mActualSize.height != 0)
                && isDirty();
    }

    @Override
    public void execute(ImplOperatorType type, Object[] objects) {
        super.execute(type, objects);
        switch (type) {
            case IMPL_OP_UPDATE_BODY_SIZE:
                updateSize((Size2D) objects[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public void addChildAt(CSSBaseNode child, int index) {
        super.addChildAt(child, index);
        String ssrTag = getAttribute("data-server-rendered");
        // With data-server-rendered set to "true", adding a child starts the scheduler only if
        // setParseFinished has already run. Otherwise the first child added starts it.
        if ("true".equals(ssrTag)) {
            // server-side rendered: wait until parsing has finished
            if (!mDidFirstLayout && mDidParseFinished) {
                mContext.getScheduler().start();
                mDidFirstLayout = true;
            }
        } else {

            if (!mDidFirstLayout) {
                mContext.getScheduler().start();
                mDidFirstLayout = true;
            }
        }

    }

    @Override
    public CSSBaseNode removeChildAt(int index) {
        return super.removeChildAt(index);
    }

    public Size2D getActualSize() {
        return mActualSize;
    }
}
