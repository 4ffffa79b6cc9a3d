package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class GetImageDataCmd implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        // Four boxed numbers (x, y, width, height in dp); the result goes back to the caller.
        return node.getImageData(((Number) args[0]).intValue(), ((Number) args[1]).intValue(),
                ((Number) args[2]).intValue(), ((Number) args[3]).intValue());
    }
}
