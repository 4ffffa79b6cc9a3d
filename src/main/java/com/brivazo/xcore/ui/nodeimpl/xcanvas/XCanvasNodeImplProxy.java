/*
 * Connects canvas draw-command operators to an XCanvasNodeImpl view. A render operator replaces
 * the full command string and asks the view for a full render. An append operator adds a chunk to
 * a pending string and asks for an incremental update. The view reads commands back through
 * getCanvasCmds; with clear true, that call folds the pending chunks into the full string and
 * returns only those chunks, so each appended chunk is handed out once.
 */
package com.brivazo.xcore.ui.nodeimpl.xcanvas;

import android.view.View;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.proxy.NodeImplProxy;

public class XCanvasNodeImplProxy extends NodeImplProxy {


    /**
     * Full command string, set by a render operator and extended with the pending chunks each time
     * getCanvasCmds(true) drains them.
     */
    private String canvasCmds;
    /**
     * Appended chunks not yet drained by getCanvasCmds(true); null when nothing is pending.
     */
    public String appendDrawCmds;
    public static final String BITMAP_DATA_TAG = "bitmap";
    public XCanvasNodeImplProxy(CoreContext coreContext,
            ShadowNode shadowNode) {
        super(coreContext, shadowNode);
    }

    @Override
    protected View createView(CoreContext coreContext) {
        return new XCanvasNodeImpl(coreContext,this);
    }

    @Override
    protected IViewDelegate createViewDelegate(View view) {
        return new XCanvasNodeImplDelegate((IView) view, this);
    }

    @Override
    public void doSetAttr(Operator operator) {
        super.doSetAttr(operator);
    }

    @Override
    public void doAction(Operator operator, Object... args) {
        super.doAction(operator, args);
        if (operator == CSSCanvasNode.OperatorType.RENDER_DRAW_CMD) {
            // args[0] is cast to String, so a render operator must carry the command string as its
            // first argument.
            canvasCmds = (String) args[0];
            ((XCanvasNodeImpl)mViewImpl).render();
        } else if (operator == CSSCanvasNode.OperatorType.APPEND_DRAW_CMD) {
            // Appended chunks are joined with the command separator: "a" then "b" gives "a;;b".
            if (appendDrawCmds == null) {
                appendDrawCmds = (String) args[0];
            } else {
                appendDrawCmds += CSSCanvasNode.SPLIT_SYMBOL + (String) args[0];
            }
            ((XCanvasNodeImpl)mViewImpl).updateRender();
        }
    }


    /**
     * With clear true and canvasCmds "a", pending "b": canvasCmds becomes "a" + SPLIT_SYMBOL +
     * "b", "b" is returned and pending goes back to null. With clear false, the full string is
     * returned and pending is left alone.
     */
    public String getCanvasCmds(boolean clear) {
        if(clear) {
            if(canvasCmds == null) {
                canvasCmds = appendDrawCmds;
            } else if (appendDrawCmds != null) {
                canvasCmds += CSSCanvasNode.SPLIT_SYMBOL + appendDrawCmds;
            }
            String tmp = appendDrawCmds;
            appendDrawCmds = null;
            return tmp;
        } 
        
        return canvasCmds;
        
    }
    
    

}
