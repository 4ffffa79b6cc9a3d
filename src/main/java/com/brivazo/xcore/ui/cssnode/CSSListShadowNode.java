package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.ui.shadow.RecyclerShadowNode;
import com.brivazo.xcore.ui.shadow.ShadowNode;

public class CSSListShadowNode extends CSSViewNode {
    public final static String NODE_TAG_1 = "listview-shadow";
    public final static String NODE_TAG_2 = "cell";

    public CSSListShadowNode(NodeContext context, String type, long nodeId) {
        super(context, type, nodeId);
        // Type NODE_TAG_1 gets flex direction 0. Any other type, such as NODE_TAG_2, gets 4.
        if (type.equalsIgnoreCase(NODE_TAG_1)) {
            mStyle.setFlexDirection(0);
        }
        else {
            mStyle.setFlexDirection(4);
        }
    }

    @Override
    protected ShadowNode createShadowNode(NodeContext context) {
        return new RecyclerShadowNode(context,mTagName,this);
    }

    @Override
    public void addChildAt(CSSBaseNode childNode, int pos) {
        // Every added child is wrapped in a new CSSCellItemNode. mChildren holds the wrappers,
        // with the real child at index 0 of each.
        CSSBaseNode listCellNode = new CSSCellItemNode(this.mContext);
        listCellNode.addChildAt(childNode, 0);
        super.addChildAt(listCellNode, pos);
    }

    @Override
    public void insertBefore(CSSBaseNode childNode, CSSBaseNode beforeNode) {
        if (beforeNode == null) {
            appendChild(childNode);
        }else{
            int i=0;
            // Matches by the wrapped child. With no match, i equals the child count and that index
            // is passed on.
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
        // Matches either the wrapper or the wrapped child. With no match, the child count is
        // passed to removeChildByIndex.
        for(; i <mChildren.size() ;i++){
            if (mChildren.get(i).getChildAt(0) == child || mChildren.get(i) == child) {
                break;
            }
        }
        removeChildByIndex(i);
    }
}
