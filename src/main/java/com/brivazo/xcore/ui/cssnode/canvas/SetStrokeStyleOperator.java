/*
 * Canvas command that sets the stroke style from one String arg and returns null.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class SetStrokeStyleOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.setStrokeStyle((String)args[0]);
        return null;
    }
}
