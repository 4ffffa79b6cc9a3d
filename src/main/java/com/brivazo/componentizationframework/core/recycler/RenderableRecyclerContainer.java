/*
 * Abstract container that shows its flattened child components as rows of a RecyclerView through a
 * RecyclerComponentAdapter. layoutChildrenViews gathers displayable children, passes them through
 * SplitComponentHelper.insertBorderTo and hands the result to the adapter; update and refresh both
 * end in that step. onBindView attaches a vertical LinearLayoutManager and the adapter to the
 * bound view.
 */
package com.brivazo.componentizationframework.core.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brivazo.coach.CoachEvent;
import com.brivazo.componentizationframework.core.component.BaseRenderableContainer;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.SplitComponentHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class RenderableRecyclerContainer<M, V extends RecyclerView> extends BaseRenderableContainer<M, V> {
    protected RecyclerComponentAdapter mAdapter;

    public RenderableRecyclerContainer(ComponentContext context) {
        super(context);
        // generateComponentAdapter runs from this constructor, so an override runs before the
        // subclass's own field initializers and must not depend on them.
        mAdapter = generateComponentAdapter();
    }

    protected RecyclerComponentAdapter generateComponentAdapter() {
        return new RecyclerComponentAdapter(getContext());
    }

    /**
     * The event argument is not read; any event triggers a full relayout.
     */
    public void refresh(CoachEvent CoachEvent) {
        layoutChildrenViews();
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
        List<IViewComponent> newAddedBorderComponent = SplitComponentHelper.insertBorderTo(components);
        mAdapter.setComponents(newAddedBorderComponent);
    }

    @Override
    public void update() {
        // Needs both a bound view and data; children are reinitialized and updated with child view
        // creation switched off, then relaid out.
        if (null != mView && null != mJson) {
            mHelper.setSkipCreateChildrenView(true);
            mHelper.initChildren();
            mHelper.updateAllChildren();
            layoutChildrenViews();
        }
    }

    @Override
    protected void onBindView() {
        // The adapter instance created in the constructor is attached again on each bind.
        LinearLayoutManager manager = new LinearLayoutManager(getContext().getContext(), LinearLayoutManager.VERTICAL, false);
        ((RecyclerView) mView).setLayoutManager(manager);
        ((RecyclerView) mView).setAdapter(mAdapter);
    }

    @Override
    protected void onUnbindView() {

    }

}
