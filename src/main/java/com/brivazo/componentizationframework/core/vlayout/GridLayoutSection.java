/*
 * Adapts a GridLayoutContainer to the section model. The section exposes the container as its
 * single child and flattened view, and forwards style and layout to it. On update it builds child
 * components from mJson, gives them grid layout params and indices, updates them, and hands them
 * to the container to rebuild its grid. getLayoutHelper reapplies the common section style to one
 * reused DefaultLayoutHelper each time it is asked.
 */
package com.brivazo.componentizationframework.core.vlayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.Range;
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.ILayoutSection;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.ComponentLayoutHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GridLayoutSection extends BaseSectionModelContainer
        implements ILayoutSection {

    private SubAdapter mSubAdapter;
    private final DefaultLayoutHelper mLayoutHelper;
    private final GridLayoutContainer mDelegateContainer;

    public GridLayoutSection(ComponentContext context) {
        super(context);

        mLayoutHelper = new DefaultLayoutHelper();

        mDelegateContainer = new GridLayoutContainer(context);
        // The container's view is generated once here, because the container's update returns
        // without work while its view is null.
        mDelegateContainer.setView(mDelegateContainer.generateView());
    }

    @Override
    public void setStyle(ComponentStyle style) {
        super.setStyle(style);
        mDelegateContainer.setStyle(style);
    }

    @Override
    public void setLayout(ComponentLayout layout) {
        super.setLayout(layout);
        mDelegateContainer.setLayout(layout);
    }

    @Override
    public LayoutHelper getLayoutHelper() {
        DefaultLayoutHelper layoutHelper = mLayoutHelper;
        // Style is applied on every call, so changes made through setStyle or setLayout reach the
        // helper the next time it is fetched.
        SectionStyleUtil.applyCommonStyle(getStyle(), getLayout(), layoutHelper);
        return layoutHelper;
    }

    @Override
    public SubAdapter getSubAdapter() {
        return mSubAdapter;
    }

    @Override
    public void setSubAdapter(SubAdapter subAdapter) {
        mSubAdapter = subAdapter;
    }

    public Range<Integer> getLayoutRange() {
        return mLayoutHelper == null ? LayoutHelper.RANGE_EMPTY : mLayoutHelper.getRange();
    }

    @Override
    public List<IComponent> getChildren() {
        return Collections.<IComponent>singletonList(mDelegateContainer);
    }

    @Override
    public List<IComponent> getChildrenCopy() {
        final List<IComponent> children = getChildren();
        return children == null ? null : new ArrayList<IComponent>(children);
    }

    @Override
    public List<IViewComponent> getFlattenedViewChildren() {
        return Collections.<IViewComponent>singletonList(mDelegateContainer);
    }

    @Override
    public void notifyUpdate() {
        // Work happens only when the section is invalidated. The flag is cleared after update, so
        // repeated calls do nothing until it is invalidated again.
        if (isInvalidated()) {
            update();
            setIsInvalidated(false);
        }
    }

    @Override
    public void update() {
        if (mJson == null) {
            return;
        }

        // Order matters here: children are built, given grid layout params and indices, and
        // updated before the container receives them and rebuilds its GridLayout.
        mHelper.initChildren();

        ComponentLayoutHelper.initGridItemLayoutParam(mChildren, getStyle(), getLayout());
        ContainerIndexUtil.gridLayoutSectionSetIndex(this, mChildren);

        mHelper.updateAllChildren();

        mDelegateContainer.setChildren(mChildren);

        mDelegateContainer.notifyUpdate();
    }

    @Override
    public boolean isValidToDisplay() {
        // Display validity comes from the delegate container, which holds the grid view.
        return mDelegateContainer.isValidToDisplay();
    }

    @Override
    public int getMaxChildrenSize() {
        return -1;
    }
}
