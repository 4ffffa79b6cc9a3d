/*
 * Canvas command that passes a String arg to getContext and returns its result to the caller.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class GetContextOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
       return node.getContext(((String)args[0]));
    }
}
