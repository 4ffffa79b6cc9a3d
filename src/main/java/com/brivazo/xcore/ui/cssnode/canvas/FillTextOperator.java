/*
 * Canvas command that draws filled text: a String and then two Float args go to fillText.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class FillTextOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.fillText(((String)args[0]), ((Float)args[1]).floatValue(),
                ((Float)args[2]).floatValue());
        return null;
    }
}
