/*
 * One canvas command applied to a node with boxed, positional arguments.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public interface CanvasOperator {
    Object execute(CSSCanvasNode node, Object... args);
}
