/*
 * Slider view that keeps content in its padding visible and gives its pager adapter the looping
 * child factory. The static createView builds the matching proxy and registers it for lifecycle
 * callbacks, which is how the proxy's onDestroy gets called to stop playback.
 */
package com.brivazo.xcore.ui.nodeimpl.xslider;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderViewPagerAdapter;

public class XSliderNodeImpl extends SliderViewNodeImpl {

    public XSliderNodeImpl(CoreContext coreContext, INodeImplProxy mNodeImpl) {
        super(coreContext, mNodeImpl);
        // The proxy's setPadding insets the centered page, and with clipping off the content in
        // that padding is still drawn.
        setClipToPadding(false);
    }

    @Override
    public SliderViewPagerAdapter createSliderViewPagerAdapter() {
        return new SliderViewPagerAdapter(new XSliderChildViewFactory());
    }

    public static INodeImpl createView(CoreContext context, ShadowNode shadowNode) {
        XSliderNodeImplProxy nodeImpl = new XSliderNodeImplProxy(context, shadowNode);
        context.addLifecycleListener(nodeImpl);
        return nodeImpl;
    }
}
