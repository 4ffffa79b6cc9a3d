/*
 * Holds a pager adapter and a default vlayout layout helper for a container whose view is a
 * ViewPager, and attaches that adapter to the view when it is bound. update only prepares and
 * refreshes the children through mHelper and leaves the paging itself to subclasses.
 * applyStyleAndLayout sizes the given view from the component's own layout params.
 */
package com.brivazo.componentizationframework.core.vlayout.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.layout.DefaultLayoutHelper;
import com.brivazo.componentizationframework.core.component.BaseViewContainer;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

public abstract class ViewPagerBaseContainer<V extends ViewPager> extends BaseViewContainer<V> {

    protected final DefaultLayoutHelper mLayoutHelper;
    protected final ViewPagerComponentAdapter mAdapter;

    public ViewPagerBaseContainer(ComponentContext context) {
        super(context);
        mAdapter = new ViewPagerComponentAdapter(context);
        mLayoutHelper = new DefaultLayoutHelper();
    }

    @Override
    protected void onBindView() {
        mView.setAdapter(mAdapter);
        setIsInvalidated(true);
    }

    @Override
    protected void onUnbindView() {
    }

    @Override
    public void applyStyleAndLayout(ComponentStyle componentStyle, ComponentLayout layout, View view) {
        // Nothing changes when there are no component layout params or no view, and the style and
        // layout arguments are not used here.
        if (getComponentLayoutParams() != null && view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // A view that has not been added to a parent can have no params, so a wrap_content
            // placeholder is made; both of its dimensions are overwritten just below.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.width = getComponentLayoutParams().getComponentWidth();
            layoutParams.height = getComponentLayoutParams().getComponentHeight();
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void update() {
        // The skip flag is set before initChildren runs.
        mHelper.setSkipCreateChildrenView(true);
        mHelper.initChildren();
        mHelper.updateAllChildren();
    }
}
