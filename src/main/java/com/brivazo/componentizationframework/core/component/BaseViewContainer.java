/*
 * Container form of BaseViewComponent: child components live in a list and map shared by reference
 * with ContainerHelper. Config data creates the children, and update refreshes them and lays out
 * their views. The container itself never loads more data, but it can search its children for one
 * that can.
 */
package com.brivazo.componentizationframework.core.component;

import android.view.ViewGroup;

import com.brivazo.componentizationframework.core.data.ConfigTreeItem;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IComponentParent;
import com.brivazo.componentizationframework.core.interfaces.IContainer;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseViewContainer<V extends ViewGroup>
        extends BaseViewComponent<V> implements IComponentParent , IContainer {

    /** @see #getChildren() */
    protected List<IComponent> mChildren = new ArrayList<IComponent>();    // used in #update

    /**
     * Shared with mHelper by reference. The helper keeps this exact map, so it must not be
     * replaced.
     */
    protected Map<String, IComponent> mRequestChildren = new HashMap<String, IComponent>();

    protected ContainerHelper mHelper;

    public BaseViewContainer(ComponentContext context) {
        super(context);
        // The helper receives the same list and map instances built by the field initializers.
        mHelper = new ContainerHelper(this, this, mChildren, mRequestChildren);
    }

    //### IComponentParent
    @Override
    public List<IComponent> getChildren() {
        return mChildren;
    }

    @Override
    public List<IComponent> getChildrenCopy() {
        // A shallow copy, so callers can iterate while children change.
        return mChildren == null ? null : new ArrayList<IComponent>(mChildren);
    }

    @Override
    public void setConfigData(ConfigTreeItem data) {
        super.setConfigData(data);
        // Children are built from the config only after super has stored it.
        mHelper.initChildrenWithConfig();
    }

    @Override
    public void invalidateChild(IComponent component) {
        mHelper.invalidateChild(component);
    }

    @Override
    public void update() {
        // The container's own update runs first, then the children. There is no view or model
        // check before the children are updated and laid out.
        super.update();

        // update children
        mHelper.initChildren();
        mHelper.updateAllChildren();

        layoutChildrenViews();
    }

    @Override
    public boolean isValidToDisplay() {
        // Display depends on the helper's view of the children, not on a model.
        return mHelper.isValidToDisplay();
    }

    protected void layoutChildrenViews() {
        mHelper.layoutChildrenViews((ViewGroup) mView);
    }

    public boolean hasRequestChildren() {
        // True when at least one entry is present in mRequestChildren.
        return mRequestChildren != null && mRequestChildren.size() > 0;
    }

    //### IContainer
    @Override
    public boolean canLoadMore() {
        // This container never loads more itself. Callers use findLastCanLoadMoreChild to reach a
        // child that can.
        return false;
    }

    @Override
    public boolean isLoadMore() {
        return false;
    }

    @Override
    public void setIsLoadMore(boolean isLoadMore) {
        // do nothing !!!
    }

    @Override
    public IContainer findLastCanLoadMoreChild() {
        return mHelper.findLastCanLoadMoreChild();
    }

    @Override
    public boolean loadMore() {
        // Always false, so isLoadMore stays false as well.
        return false;
    }
}
