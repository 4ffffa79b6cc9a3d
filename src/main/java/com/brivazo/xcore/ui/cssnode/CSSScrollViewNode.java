/*
 * Measures a scrollable container and keeps its scroll position in step with the native view.
 * onMeasure lets NodeLayouter size the node, totals the children's margin boxes along the scroll
 * axis into mScrollSize, and posts that object with SET_MEASURE_SIZE, as setMeasuredSize also
 * does. setScrollLeft and setScrollTop clamp requests using the extent from the last onMeasure and
 * the viewport from the last onLayout. Scroll reports arriving through execute or dispatchEvent
 * overwrite mScrollTop and mScrollLeft.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.css.StyleUtils;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperatorType;
import com.brivazo.xcore.ui.nodeimpl.scrollview.ScrollViewEvent;
import com.brivazo.xcore.util.DimenConverter;
import com.brivazo.xcore.util.Size2D;

public class CSSScrollViewNode extends CSSViewNode {

    public static final String NODE_TAG = "scrollview";

    /**
     * Set by setForceScrollAnimate; chooses between the smooth and the immediate scroll operator
     * in setScrollLeft and setScrollTop.
     */
    private boolean isAnimateEnabled = false;
    /**
     * One object reused across measures: the scroll axis holds the summed child extent, and the
     * other axis holds the node's own measured size.
     */
    private Size2D mScrollSize = new Size2D(0, 0);

    public CSSScrollViewNode(NodeContext ctx, String tagName, long id) {
        super(ctx, tagName, id);
    }

    @Override
    public Size2D onMeasure(int widthSpec, int heightSpec) {
        mMeasuredSize = NodeLayouter.measureNode(this, widthSpec, heightSpec);

        int sumX = 0;
        int sumY = 0;

        for (int i = 0; i < getChildCount(); i++) {
            // children with these position types do not add to the scroll extent
            if (getChildAt(i).getStyle().getPositionType() == 32768 ||
                    getChildAt(i).getStyle().getPositionType() == 49152) {
                continue;
            }
            // Each child that is not skipped adds its measured size plus both margins on each
            // axis; two children 100 high with top margin 10 and bottom margin 5 give sumY 230.
            sumX += getChildAt(i).getMeasuredSize().width +
                    getChildAt(i).getStyle().marginRight +
                    getChildAt(i).getStyle().marginLeft;
            sumY += getChildAt(i).getMeasuredSize().height +
                    getChildAt(i).getStyle().marginBottom +
                    getChildAt(i).getStyle().marginTop;
        }

        // Starting from the node's own size makes the axis that does not scroll match the
        // viewport; only the scroll axis is replaced by its sum below.
        mScrollSize.width = mMeasuredSize.width;
        mScrollSize.height = mMeasuredSize.height;

        // flex direction 4 scrolls along x, anything else along y
        if (getStyle().getFlexDirection() == 4) {
            mScrollSize.width = sumX;
        } else {
            mScrollSize.height = sumY;
        }

        mScrollHeight = mScrollSize.height;
        mScrollWidth = mScrollSize.width;

        // A defined style width or height overrides the size returned to the caller, but
        // mScrollSize and the scroll fields keep the content totals.
        if (!StyleUtils.isUndefined(mStyle.width)) {
            mMeasuredSize.width = mStyle.width;
        }

        if (!StyleUtils.isUndefined(mStyle.height)) {
            mMeasuredSize.height = mStyle.height;
        }

        // set measured size
        passActionOp(CSSBaseNode.OperatorType.SET_MEASURE_SIZE, mScrollSize);
        return mMeasuredSize;
    }

    @Override
    public void setMeasuredSize(Size2D size) {
        mMeasuredSize = size;
        passActionOp(CSSBaseNode.OperatorType.SET_MEASURE_SIZE, mScrollSize);
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        super.onLayout(left, top, right, bottom);
        mOffsetWidth = right - left;
        mOffsetHeight = bottom - top;
    }

    @Override
    public void execute(ImplOperatorType type, Object[] args) {
        super.execute(type, args);
        switch (type) {
            case IMPL_OP_UPDATE_ARGUMENTS:
                // For IMPL_OP_UPDATE_ARGUMENTS, args[0] is the event name and args[1] its argument
                // array; for a scroll update, the top is at index 0 and the left at index 1.
                String eventName = (String) args[0];
                Object[] arguments = (Object[]) args[1];
                updateScrollArgument(eventName, arguments);
                break;
        }
    }

    private void updateScrollArgument(String name, Object[] args) {
        if (name.equals("scroll")) {
            mScrollTop = (int) args[0];
            mScrollLeft = (int) args[1];
        }
    }

    @Override
    public void setScrollLeft(int left) {
        super.setScrollLeft(left);
        // The dp request is converted to px, then clamped to 0 through max(0, mScrollWidth -
        // mOffsetWidth); with content 1000 and viewport 400, a converted 900 becomes 600, and
        // content narrower than the viewport pins it to 0.
        mScrollLeft = DimenConverter.dpToPx(left);

        if (mScrollLeft < 0) {
            mScrollLeft = 0;
        }

        if (mScrollLeft > mScrollWidth - mOffsetWidth) {
            mScrollLeft = Math.max(0, mScrollWidth - mOffsetWidth);
        }

        if (isAnimateEnabled) {
            passActionOp(OperatorType.SET_SMOOTH_SCROLL_LEFT, mScrollLeft);
        } else {
            passActionOp(OperatorType.SET_SCROLL_LEFT, mScrollLeft);
        }
    }

    @Override
    public void setScrollTop(int top) {
        super.setScrollTop(top);
        mScrollTop = DimenConverter.dpToPx(top);

        if (mScrollTop < 0) {
            mScrollTop = 0;
        }

        if (mScrollTop > mScrollHeight - mOffsetHeight) {
            mScrollTop = Math.max(0, mScrollHeight - mOffsetHeight);
        }

        if (isAnimateEnabled) {
            passActionOp(OperatorType.SET_SMOOTH_SCROLL_TOP, mScrollTop);
        } else {
            passActionOp(OperatorType.SET_SCROLL_TOP, mScrollTop);
        }
    }

    @Override
    public void setForceScrollAnimate(boolean animate) {
        super.setForceScrollAnimate(animate);
        isAnimateEnabled = animate;
    }

    @Override
    public void dispatchEvent(String eventName, Object[] args) {
        if (eventName.equals("scroll")) {
            mScrollTop = ((ScrollViewEvent)args[0]).getScrollTop();
            mScrollLeft = ((ScrollViewEvent)args[0]).getScrollLeft();
        }
        super.dispatchEvent(eventName, args);
    }

    public enum OperatorType implements Operator {
        SET_SMOOTH_SCROLL_LEFT,
        SET_SCROLL_LEFT,
        SET_SCROLL_TOP,
        SET_SMOOTH_SCROLL_TOP,
    }
}
