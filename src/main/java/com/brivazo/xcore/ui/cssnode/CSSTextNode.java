/*
 * Leaf text node: setText stores the string and marks the node dirty, cloneExtraData copies it to
 * the shadow node, and getNodeType reports TEXT_TYPE.
 */
package com.brivazo.xcore.ui.cssnode;

public class CSSTextNode extends CSSBaseNode {
    public static final int TEXT_TYPE = 3;

    /**
     * Null until setText runs.
     */
    public String mText;

    public CSSTextNode(NodeContext ctx, String tagName, long id) {
        super(ctx, tagName, id);
    }

    @Override
    public void setText(String text) {
        mText = text;
        dirty();
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public void cloneExtraData(CSSBaseNode shadowNode) {
        shadowNode.setText(mText);
        super.cloneExtraData(shadowNode);
    }

    @Override
    public int getNodeType() {
        return TEXT_TYPE;
    }
}
