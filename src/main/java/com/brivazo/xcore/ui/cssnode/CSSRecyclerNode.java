/*
 * Scrolling container node that lays children end to end along one axis and keeps scroll state in
 * pixels. Children other than cell, list-shadow and rclist nodes are wrapped in CSSCellItemNode,
 * and insert and remove accept either the wrapper or the wrapped node. onLayout stacks children by
 * measured size, records the content extent in mScrollWidth and mScrollHeight, and sends
 * DATA_CHANGED. setScrollLeft and setScrollTop clamp requests against that extent and the offset
 * size, then send a smooth or immediate scroll operator chosen by setForceScrollAnimate. Scroll
 * events coming back through execute overwrite mScrollTop and mScrollLeft.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperatorType;
import com.brivazo.xcore.ui.nodeimpl.recycler.RecyclerViewEvent;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.util.DimenConverter;
import com.brivazo.xcore.util.Size2D;

public class CSSRecyclerNode extends CSSBaseNode {
    public final static String NODE_TAG = "recycler";

    public enum OperatorType implements Operator {
        SMOOTH_SCROLL_LEFT,
        SCROLL_LEFT,
        SMOOTH_SCROLL_TOP,
        SCROLL_TOP,
        DATA_CHANGED,
        CHILDREN_CHANGE;
    }

    public CSSRecyclerNode(NodeContext context, String type, long nodeId) {
        super(context, type, nodeId);
    }

    @Override
    public Size2D onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is delegated to NodeLayouter.
        return NodeLayouter.measureNode(this, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        // Flex direction 0 stacks children top to bottom; any other value places them left to
        // right.
        boolean isVertical = mStyle.getFlexDirection() == 0;
        int rightpos = 0;
        int bottompos = 0;
        // Example, vertical: a node 300 wide with child heights 100 and 50 places them at 0 to 100
        // and 100 to 150, each 300 wide, giving scroll height 150 and scroll width 300.
        if (isVertical) {
            rightpos = right - left;
            for (int i = 0; i < getChildCount(); i ++) {
                int childHeight = getChildAt(i).mMeasuredSize.height;
                CSSBaseNode child = getChildAt(i);
                bottompos += childHeight;
                child.layout(0, bottompos - childHeight, rightpos, bottompos);

            }
        } else {
            bottompos = bottom - top;
            for (int i = 0; i < getChildCount(); i ++) {
                int childWidth = getChildAt(i).mMeasuredSize.width;
                CSSBaseNode child = getChildAt(i);
                rightpos += childWidth;
                child.layout(rightpos - childWidth, 0, rightpos, bottompos);
            }
        }
        // Extent of the laid-out content, used later to clamp scroll positions; DATA_CHANGED
        // follows every layout.
        mScrollHeight = bottompos;
        mScrollWidth = rightpos;
        passActionOp(OperatorType.DATA_CHANGED);
    }

    @Override
    public void addChildAt(CSSBaseNode childNode, int pos) {
        String type = childNode.getType();
        // "cell", LIST_SHADOW_NODE_TAG and "rclist" children are added as they are. Anything else
        // gets a CSSCellItemNode wrapper.
        if (type.equals("cell")
                || type.equals(CSSListShadowNode.LIST_SHADOW_NODE_TAG)
                || type.equals("rclist")) {
            super.addChildAt(childNode, pos);
        } else {
            CSSBaseNode listCellNode = new CSSCellItemNode(this.mContext);
            listCellNode.addChildAt(childNode, 0);
            super.addChildAt(listCellNode, pos);
        }
    }

    @Override
    public void insertBefore(CSSBaseNode childNode, CSSBaseNode beforeNode) {
        if (beforeNode == null) {
            appendChild(childNode);
        } else {
            // A cell matches by itself or by its first child; with no match i ends at the child
            // count.
            int i = 0;
            for (; i < mChildren.size(); i++) {
                if (mChildren.get(i).getChildAt(0) == beforeNode ||
                        mChildren.get(i) == beforeNode) {
                    break;
                }
            }
            insertChildAtIndex(childNode, i);
        }
    }

    @Override
    public void removeChild(CSSBaseNode child) {
        // Same matching as insertBefore; with no match the index passed on equals the child count.
        int i = 0;
        for (; i < mChildren.size(); i++) {
            if (mChildren.get(i).getChildAt(0) == child || mChildren.get(i) == child) {
                break;
            }
        }
        removeChildByIndex(i);
    }

    @Override
    public void execute(ImplOperatorType type, Object[] data) {
        // The base class handles the operator first.
        super.execute(type, data);
        switch (type) {
            case IMPL_OP_UPDATE_ARGUMENTS:
                // For IMPL_OP_UPDATE_ARGUMENTS, data holds the property name followed by an args
                // array.
                String property = (String) data[0];
                Object[] args = (Object[]) data[1];
                updateScrollArgument(property, args);
                break;
            default:
                break;
        }
    }

    private void updateScrollArgument(String key, Object[] args) {
        // Only the scroll property is handled, and args[0] must be a RecyclerViewEvent.
        if (!key.equals("scroll")) {
            return;
        }
        RecyclerViewEvent event = ((RecyclerViewEvent) args[0]);
        // Values are stored as the event carries them, without the dpToPx conversion or clamping
        // that setScrollTop applies.
        mScrollTop = event.scrollTop;
        mScrollLeft = event.scrollLeft;
    }

    @Override
    public void setScrollLeft(int left) {
        super.setScrollLeft(left);
        // Input is in dp and stored in px, then clamped to the range 0 to mScrollWidth -
        // mOffsetWidth, for example content 1000 and viewport 400 give at most 600. Content
        // narrower than the viewport stays at 0.
        mScrollLeft = DimenConverter.dpToPx(left);
        if (mScrollLeft < 0) {
            mScrollLeft = 0;
        }
        if (mScrollLeft > mScrollWidth - mOffsetWidth) {
            mScrollLeft = Math.max(0, mScrollWidth - mOffsetWidth);
        }
        // Either operator carries the clamped pixel position.
        if (isAnimateEnabled) {
            passActionOp(OperatorType.SMOOTH_SCROLL_LEFT, mScrollLeft);
        } else {
            passActionOp(OperatorType.SCROLL_LEFT, mScrollLeft);
        }
    }

    /**
     * Chooses smooth over immediate scroll operators; false until setForceScrollAnimate sets it,
     * and it stays as set for later calls.
     */
    private boolean isAnimateEnabled = false;

    @Override
    public void setForceScrollAnimate(boolean toogle) {
        super.setForceScrollAnimate(toogle);
        this.isAnimateEnabled = toogle;
    }

    @Override
    public void setScrollTop(int top) {
        super.setScrollTop(top);
        // Same rule as setScrollLeft on the vertical axis: dp to px, clamped to 0 up to
        // mScrollHeight - mOffsetHeight, so content 800 with viewport 500 gives at most 300.
        mScrollTop = DimenConverter.dpToPx(top);
        if (mScrollTop < 0) {
            mScrollTop = 0;
        }
        if (mScrollTop > mScrollHeight - mOffsetHeight) {
            mScrollTop = Math.max(0, mScrollHeight - mOffsetHeight);
        }
        if (isAnimateEnabled) {
            passActionOp(OperatorType.SMOOTH_SCROLL_TOP, mScrollTop);
        } else {
            passActionOp(OperatorType.SCROLL_TOP, mScrollTop);
        }
    }

    public void notifyChildrenChange(){
        // Sends CHILDREN_CHANGE as an action with no payload.
        passActionOp(OperatorType.CHILDREN_CHANGE);
    }
}
