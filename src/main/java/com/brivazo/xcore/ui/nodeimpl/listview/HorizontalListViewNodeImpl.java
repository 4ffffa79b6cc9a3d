/*
 * A list view whose isHorizontal returns true, which turns off the inherited pull refresh and
 * makes recover position keep the X offset.
 */
package com.brivazo.xcore.ui.nodeimpl.listview;

import android.content.Context;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.recycler.PRRecyclerViewNodeImpl;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * The view of a horizontal-listview: a list whose cells scroll sideways.
 */
public class HorizontalListViewNodeImpl extends PRRecyclerViewNodeImpl {

    public HorizontalListViewNodeImpl(Context context, INodeImplProxy presenter) {
        super(context, presenter);
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        // The anonymous proxy only changes which view it creates; every list op is handled by
        // RecyclerProxy.
        return new RecyclerProxy<HorizontalListViewNodeImpl>(context, node) {
            @Override
            protected HorizontalListViewNodeImpl createView(CoreContext coreContext) {
                return new HorizontalListViewNodeImpl(coreContext.getContext(), this);
            }
        };
    }

    @Override
    protected boolean isHorizontal() {
        // The parent's touch handling checks this and never tracks a pull for this view.
        return true;
    }
}
