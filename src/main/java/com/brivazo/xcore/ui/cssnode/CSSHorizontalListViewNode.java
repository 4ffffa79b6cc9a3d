/*
 * A recycler node whose style flex direction is set to "row" when it is constructed.
 */
package com.brivazo.xcore.ui.cssnode;

public class CSSHorizontalListViewNode extends CSSRecyclerNode {

    public static final String NODE_TAG = "horizontal-listview";

    public CSSHorizontalListViewNode(NodeContext context, long nativePtr) {
        super(context, NODE_TAG, nativePtr);
        mStyle.setFlexDirection("row");
    }
}
