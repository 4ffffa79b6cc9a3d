/*
 * Canvas command that rotates by its single Float arg and returns null.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class RotateOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.rotate(((Float)args[0]).floatValue());
        return null;
    }
}
