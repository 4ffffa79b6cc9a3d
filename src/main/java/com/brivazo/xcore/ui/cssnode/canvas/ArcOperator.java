/*
 * Canvas arc command. The args must be Float, Float, Float, Double, Double and Boolean in that
 * order, or the casts throw ClassCastException.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class ArcOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.arc(((Float)args[0]).floatValue(), ((Float)args[1]).floatValue(),
                ((Float)args[2]).floatValue(), ((Double)args[3]).doubleValue(), ((Double)args[4]).doubleValue(),
                ((Boolean)args[5]).booleanValue()
        );
        return null;
    }
}
