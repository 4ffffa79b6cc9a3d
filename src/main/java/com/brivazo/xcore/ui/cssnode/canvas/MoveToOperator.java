/*
 * Canvas command that moves the pen to the point given by two Float args, then returns null.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class MoveToOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.moveTo(((Float)args[0]).floatValue(), ((Float)args[1]).floatValue());
        return null;
    }
}
