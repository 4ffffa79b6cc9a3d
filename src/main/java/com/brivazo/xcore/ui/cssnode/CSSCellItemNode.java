/*
 * Lays out a cell whose children stack in a column. The cell copies the shared style of each child
 * as it is added. After layout, it passes its own left and top to its first child.
 */
package com.brivazo.xcore.ui.cssnode;

public class CSSCellItemNode extends CSSViewNode {
    public final static String NODE_TAG = "inner-cell";

    public CSSCellItemNode(NodeContext context) {
        super(context, NODE_TAG, -2);
        mStyle.setFlexDirection("column");
    }

    @Override
    public void onLayout(int left, int top, int width, int height) {
        super.onLayout(left, top, width, height);

        // the first child takes this cell's offset unless its position type is 49152
        if (mChildren.size() > 0) {
            if (mChildren.get(0).getStyle().getPositionType() != 49152) {
                mChildren.get(0).mOffsetTop = top;
                mChildren.get(0).mOffsetLeft = left;
            }
        }
    }

    @Override
    public void addChildAt(CSSBaseNode node, int index) {
        super.addChildAt(node, index);
        syncChildNodeStyle(node);
    }

    /**
     * Every added child overwrites the cell's sharedStyle, so the most recently added non-null
     * child decides it. A null node leaves the current value unchanged.
     */
    public void syncChildNodeStyle(CSSBaseNode node) {
        if (node != null) {
            mStyle.sharedStyle = node.mStyle.sharedStyle;
        }
    }
}
