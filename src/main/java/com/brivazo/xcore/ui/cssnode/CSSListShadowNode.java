/*
 * List container node that puts each incoming child inside a new CSSCellItemNode and is backed by
 * a RecyclerShadowNode. Insert and remove look through those wrappers, so callers keep passing the
 * unwrapped nodes.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.ui.shadow.RecyclerShadowNode;
import com.brivazo.xcore.ui.shadow.ShadowNode;

public class CSSListShadowNode extends CSSViewNode {
    public final static String LIST_SHADOW_NODE_TAG = "listview-shadow";
    public final static String CELL_NODE_TAG = "cell";

    public CSSListShadowNode(NodeContext context, String type, long nodeId) {
        super(context, type, nodeId);
        // Type LIST_SHADOW_NODE_TAG gets flex direction 0. Any other type, such as CELL_NODE_TAG,
        // gets 4.
        if (type.equalsIgnoreCase(LIST_SHADOW_NODE_TAG)) {
            mStyle.setFlexDirection(0);
        }
        else {
            mStyle.setFlexDirection(4);
        }
    }

    @Override
    protected ShadowNode createShadowNode(NodeContext context) {
        // The shadow node receives this node's tag name and this node.
        return new RecyclerShadowNode(context,mTagName,this);
    }

    @Override
    public void addChildAt(CSSBaseNode childNode, int pos) {
        // Every child is wrapped, whatever its type; the wrapper, not childNode, takes position
        // pos.
        CSSBaseNode listCellNode = new CSSCellItemNode(this.mContext);
        listCellNode.addChildAt(childNode, 0);
        super.addChildAt(listCellNode, pos);
    }

    @Override
    public void insertBefore(CSSBaseNode childNode, CSSBaseNode beforeNode) {
        if (beforeNode == null) {
            appendChild(childNode);
        }else{
            // Only a cell whose first child is beforeNode matches; with no match i ends at the
            // child count.
            int i=0;
            for(;i<mChildren.size();i++){
                if (mChildren.get(i).getChildAt(0) == beforeNode) {
                    break;
                }
            }
            insertChildAtIndex(childNode,i);
        }
    }

    @Override
    public void removeChild(CSSBaseNode child) {
        int i = 0;
        for(; i <mChildren.size() ;i++){
            // A cell matches by its first child or by itself; with no match the index passed on
            // equals the child count.
            if (mChildren.get(i).getChildAt(0) == child || mChildren.get(i) == child) {
                break;
            }
        }
        removeChildByIndex(i);
    }
}
