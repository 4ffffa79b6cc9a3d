/*
 * Besides delegating to NodeLayouter, it pushes its style to a CSSCellItemNode parent after every
 * setStyle and requests a style sync after layout for one position type.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.util.Size2D;

import java.util.HashMap;

/**
 * Generic container measured and laid out by NodeLayouter.
 */
public class CSSViewNode extends CSSBaseNode{

	public static final String NODE_TAG = "view";

	public CSSViewNode(NodeContext ctx, String tagName, long id) {
        super(ctx,tagName,id);
    }


    @Override
    public void setStyle(HashMap<String,Object> styleMap) {
        super.setStyle(styleMap);
        // The parent sync runs after super.setStyle, so the parent sees the new style.
        if (mParent != null && mParent instanceof CSSCellItemNode) {
            ((CSSCellItemNode)mParent).syncChildNodeStyle(this);
        }
	}


    @Override
    public Size2D onMeasure(int widthSpec, int heightSpec) {
        return NodeLayouter.measureNode(this, widthSpec, heightSpec);
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        // Only the width and height reach NodeLayouter; left and top are not passed.
        NodeLayouter.layoutNode(this,right-left,bottom-top);

		// nodes with position type 49152 resync their style after layout
		if(mStyle.getPositionType() == 49152){
			passActionOp(CSSBaseNode.OperatorType.SYNC_STYLE);
		}

    }

    @Override
    public void addChildAt(CSSBaseNode child, int index) {
        super.addChildAt(child, index);
	}

    @Override
    public CSSBaseNode removeChildAt(int index) {
        return super.removeChildAt(index);
	}

	public enum OperatorType implements Operator {
		RM_NODE,
		ADD_NODE,
	}
}
