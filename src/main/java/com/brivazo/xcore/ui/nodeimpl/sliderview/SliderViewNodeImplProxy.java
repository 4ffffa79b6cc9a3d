/*
 * Binds a slider node to its pager. Attaching a child places it at its index in the factory's node
 * list, and detaching removes it; both refresh the adapter, and the page views are built later,
 * when the pager asks for them. Resume starts auto-play, and pause and destroy stop it.
 */
package com.brivazo.xcore.ui.nodeimpl.sliderview;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImplProxy;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * Binds a slider node to its pager: each child node becomes a page.
 */
public class SliderViewNodeImplProxy<T extends SliderViewNodeImpl> extends ViewNodeImplProxy<T, IViewDelegate> {

    public SliderViewNodeImplProxy(CoreContext context, ShadowNode shadowNode) {
        super(context, shadowNode);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T createView(CoreContext coreContext) {
        // Builds a plain pager; subclasses that need their own type override this, as the cast is
        // unchecked.
        return (T) new SliderViewNodeImpl(coreContext, this);
    }

    @Override
    public boolean attachAt(ShadowNode child, int index) {
        // A child that yields no node impl is refused, and false is returned.
        INodeImpl impl = child.getNodeImpl() == null ? child.createNodeImpl() : child.getNodeImpl();
        if (impl == null) {
            return false;
        }
        mViewImpl.getSliderAdapter().getFactory().appendChild(index, child);
        mViewImpl.getSliderAdapter().notifyDataSetChanged();
        return true;
    }

    @Override
    public void detach(ShadowNode child) {
        mViewImpl.getSliderAdapter().getFactory().removeChild(child);
        mViewImpl.getSliderAdapter().notifyDataSetChanged();
    }

    @Override
    public void detachAll() {
        super.detachAll();
        // Refreshes the pager after the base detach runs.
        mViewImpl.getSliderAdapter().notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        mViewImpl.startPlay();
    }

    @Override
    public void onPause() {
        mViewImpl.stopPlay();
    }

    @Override
    public void onDestroy() {
        mViewImpl.stopPlay();
    }
}
