/*
 * Canvas command that sets the fill style from one String arg and returns null.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class SetFillStyleOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.setFillStyle((String)args[0]);
        return null;
    }
}
