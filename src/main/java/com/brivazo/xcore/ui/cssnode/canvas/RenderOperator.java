/*
 * Canvas command that calls render on the node and returns null.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class RenderOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.render();
        return null;
    }
}
