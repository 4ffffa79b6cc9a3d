/*
 * Canvas command that fills a rectangle; four Float args go to fillRect in order, and it returns
 * null.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class FillRectOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.fillRect(((Float)args[0]).floatValue(), ((Float)args[1]).floatValue(),
                ((Float)args[2]).floatValue(), ((Float)args[3]).floatValue());
        return null;
    }
}
