/*
 * Abstract container that lists its flattened child components in a RecyclerView through a
 * RecyclerComponentAdapter with a vertical LinearLayoutManager. Children that are null or not
 * valid to display are dropped before the list goes to the adapter, and no borders are inserted.
 * update reinitializes and updates the children with view creation switched off, then lays them
 * out again.
 */
package com.brivazo.componentizationframework.core.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brivazo.componentizationframework.core.component.BaseViewContainer;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewRecyclerContainer<V extends RecyclerView> extends BaseViewContainer<V> {
    protected RecyclerComponentAdapter mAdapter;

    public ViewRecyclerContainer(ComponentContext context) {
        super(context);
        // The adapter type is fixed here rather than through an overridable factory, and one
        // instance serves every bind.
        mAdapter = new RecyclerComponentAdapter(context);
    }

    @Override
    protected void layoutChildrenViews() {
        List<IViewComponent> components = new ArrayList<>();
        List<IViewComponent> childrenView = mHelper.getFlattenedViewChildren();
        // A null or empty flattened list leaves the adapter with an empty list rather than null.
        if ((null != childrenView) && (childrenView.size() > 0)) {
            for (IViewComponent component : childrenView) {
                if ((null != component) && component.isValidToDisplay()) {
                    components.add(component);
                }
            }
        }
        mAdapter.setComponents(components);
    }

    @Override
    protected void onBindView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext().getContext(), LinearLayoutManager.VERTICAL, false);
        ((RecyclerView) mView).setLayoutManager(manager);
        ((RecyclerView) mView).setAdapter(mAdapter);
    }

    @Override
    protected void onUnbindView() {

    }

    @Override
    public void update() {
        // Only a bound view is required; unlike RenderableRecyclerContainer, missing data does not
        // stop the update.
        if (null == mView) {
            return;
        }
        mHelper.setSkipCreateChildrenView(true);
        mHelper.initChildren();
        mHelper.updateAllChildren();

        layoutChildrenViews();
    }
}
