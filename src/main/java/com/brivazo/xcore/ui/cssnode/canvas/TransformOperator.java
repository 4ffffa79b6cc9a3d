/*
 * Canvas transform command: six Float args go to transform in positional order, and any other
 * boxed type throws ClassCastException.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class TransformOperator implements CanvasOperator{
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.transform(((Float)args[0]).floatValue(), ((Float)args[1]).floatValue(),
                ((Float)args[2]).floatValue(), ((Float)args[3]).floatValue(),
                ((Float)args[4]).floatValue(), ((Float)args[5]).floatValue()
        );
        return null;
    }
}
