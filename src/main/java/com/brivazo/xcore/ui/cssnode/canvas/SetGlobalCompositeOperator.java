/*
 * Canvas command that sets the global composite operation from one String arg and returns null.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class SetGlobalCompositeOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        node.setGlobalCompositeOperation((String)args[0]);
        return null;
    }
}
