/*
 * Textarea node that inherits all its behaviour from CSSInputNode and adds only its tag.
 */
package com.brivazo.xcore.ui.cssnode;

public class CSSTextAreaNode extends CSSInputNode {

    public static final String NODE_TAG = "textarea";

    public CSSTextAreaNode(NodeContext ctx, String tagName, long id) {
        super(ctx, tagName, id);
    }
}
