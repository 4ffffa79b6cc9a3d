/*
 * View node that always reports itself invisible; everything else comes from CSSViewNode.
 */
package com.brivazo.xcore.ui.cssnode;

public class CSSLayoutViewNode extends CSSViewNode {
    public CSSLayoutViewNode(NodeContext context, String type, long nodeId) {
        super(context, type, nodeId);
    }

    @Override
    public boolean isInvisibleNode() {
        return true;
    }
}
