/*
 * Container form of the renderable component: child components are managed through
 * ContainerHelper, which gets the same mChildren list and mRequestChildren map. Config data
 * creates the children. update initializes and updates the children and lays out their views
 * before rendering the container's own model. Each response also stores paging info, which
 * loadMore hands back to the helper.
 */
package com.brivazo.componentizationframework.core.component;

import android.view.ViewGroup;

import com.brivazo.componentizationframework.core.data.ConfigTreeItem;
import com.brivazo.componentizationframework.core.data.PagingParam;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IComponentParent;
import com.brivazo.componentizationframework.core.interfaces.IContainer;
import com.brivazo.componentizationframework.core.network.api.DataRefreshType;
import com.brivazo.componentizationframework.core.network.request.ComponentResponse;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.PagingParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseRenderableContainer
 * <p>
 * For a component that contains other components
 * {@link com.brivazo.componentizationframework.core.interfaces.IContainer}
 */
public abstract class BaseRenderableContainer<M, V extends ViewGroup>
        extends BaseRenderableComponent<M, V> implements IComponentParent, IContainer {

    /** @see #getChildren() */
    protected List<IComponent> mChildren = new ArrayList<IComponent>(); // used in #update

    /**
     * Shared by reference with mHelper. Replacing the map or list object would leave the helper
     * working on the old one.
     */
    protected Map<String, IComponent> mRequestChildren = new HashMap<String, IComponent>();

    protected PagingParam mPagingParam; // paging info of the last response, used in #loadMore

    /** @see #loadMore() */
    protected boolean mIsLoadMore = false;

    protected ContainerHelper mHelper;

    public BaseRenderableContainer(ComponentContext context) {
        super(context);
        // Created after the field initializers have run, so the helper receives the same list and
        // map instances this class exposes.
        mHelper = new ContainerHelper(this, this, mChildren, mRequestChildren);
    }

    //### IComponentParent
    @Override
    public List<IComponent> getChildren() {
        return mChildren;
    }

    @Override
    public List<IComponent> getChildrenCopy() {
        // A shallow copy, so callers can iterate while children are added or removed.
        return mChildren == null ? null : new ArrayList<IComponent>(mChildren);
    }

    @Override
    public void setConfigData(ConfigTreeItem data) {
        super.setConfigData(data);
        // super runs first so the config is stored before the helper builds children from it.
        mHelper.initChildrenWithConfig();
    }

    @Override
    public void invalidateChild(IComponent component) {
        mHelper.invalidateChild(component);
    }

    @Override
    public void update() {
        // Order: the helper initializes and updates the children, their views are laid out, then
        // super.update sets visibility and renders this container's own model.
        if(mView == null || mJson == null){// 依赖View和Json
            return;
        }

        // update children
        mHelper.initChildren();
        mHelper.updateAllChildren();

        layoutChildrenViews();
        super.update();
    }

    @Override
    public boolean isValidToDisplay() {
        // Delegated to the helper, which replaces the model-not-null rule of the parent class.
        return mHelper.isValidToDisplay();
    }

    protected void layoutChildrenViews() {
        mHelper.layoutChildrenViews((ViewGroup) mView);
    }

    @Override
    public void onReceive(ComponentResponse response) {
        // Paging info is read after super, even when super returned early because the component
        // had ended.
        super.onReceive(response);
        // save paging info !!!
        mPagingParam = PagingParamUtil.getPagingParams(response);
    }

    //### IContainer
    @Override
    public boolean canLoadMore() {
        return mHelper.canLoadMore();
    }

    @Override
    public boolean isLoadMore() {
        // Also counts as load-more when the last response's refresh type was ADD.
        return mIsLoadMore || getDataRefreshType() == DataRefreshType.ADD;
    }

    @Override
    public void setIsLoadMore(boolean isLoadMore) {
        mIsLoadMore = isLoadMore;
    }

    @Override
    public IContainer findLastCanLoadMoreChild() {
        return mHelper.findLastCanLoadMoreChild();
    }

    @Override
    public boolean loadMore() {
        // The flag records whether the helper started a request using the last stored paging info.
        mIsLoadMore = mHelper.requestMore(mPagingParam);
        return mIsLoadMore;
    }
}
