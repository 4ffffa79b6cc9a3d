/*
 * Canvas image command that chooses a loadImage overload by argument count. Exactly nine args pass
 * a String and eight Floats. Any other count uses the five-argument form, which reads a String and
 * four Floats, so fewer than five args throw ArrayIndexOutOfBoundsException.
 */
package com.brivazo.xcore.ui.cssnode.canvas;

import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;

public class LoadImageOperator implements CanvasOperator {
    @Override
    public Object execute(CSSCanvasNode node, Object... args) {
        if(args.length == 9){
            node.loadImage(((String)args[0]), ((Float)args[1]).floatValue(),
                    ((Float)args[2]).floatValue(), ((Float)args[3]).floatValue(),
                    ((Float)args[4]).floatValue(), ((Float)args[5]).floatValue(),
                    ((Float)args[6]).floatValue(), ((Float)args[7]).floatValue(),
                    ((Float)args[8]).floatValue());
        } else {
            node.loadImage(((String)args[0]), ((Float)args[1]).floatValue(),
                    ((Float)args[2]).floatValue(), ((Float)args[3]).floatValue(),
                    ((Float)args[4]).floatValue());
        }
        return null;
    }
}
