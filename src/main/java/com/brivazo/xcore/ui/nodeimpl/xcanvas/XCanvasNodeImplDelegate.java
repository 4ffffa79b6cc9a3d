package com.brivazo.xcore.ui.nodeimpl.xcanvas;

import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.delegate.ViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;

/**
 * The canvas's delegate: when the canvas changes size, what was drawn is drawn again at the new
 * size.
 */
public class XCanvasNodeImplDelegate extends ViewDelegate<IView> {

    public XCanvasNodeImplDelegate(IView view, INodeImplProxy proxy) {
        super(view, proxy);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mView instanceof XCanvasNodeImpl) {
            ((XCanvasNodeImpl) mView).render();
        }
    }
}
