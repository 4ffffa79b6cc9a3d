/*
 * Canvas command that sets the line width; its arg must be an Integer, not a Float.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class SetLineWidthOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.setLineWidth(((Integer)args[0]).intValue());
        return null;
    }
}
