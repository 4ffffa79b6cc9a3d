/*
 * Adapts a list of components to RecyclerView rows. onCreateViewHolder asks the component for its
 * view, onBindViewHolder hands that view to the component through RecyclerComponentHolder, and
 * recycling takes it back. View types are offset by mTypeBase, which grows whenever a different
 * list is set. Holders made for an older list therefore carry types that no current position uses.
 */
package com.brivazo.componentizationframework.core.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of components, one row each; a row's view is made by its component. Each position has
 * its own view type, so a row's view is only ever given back to the component at its position.
 */
public class RecyclerComponentAdapter extends RecyclerView.Adapter<RecyclerComponentHolder> {

    private final ComponentContext mContext;
    private final List<IViewComponent> mComponents = new ArrayList<>();
    /**
     * Added to positions to form view types. On a list change it grows by the previous size: with
     * 3 old rows, the base moves from 0 to 3, so new position 0 gets type 3.
     */
    private int mTypeBase;

    public RecyclerComponentAdapter(ComponentContext context) {
        mContext = context;
    }

    public void setComponents(List<IViewComponent> components) {
        // An equal list keeps the base. A null list never equals, so it advances the base too.
        if (!mComponents.equals(components)) {
            mTypeBase += mComponents.size();
        }
        mComponents.clear();
        if (components != null) {
            mComponents.addAll(components);
        }
        notifyDataSetChanged();
    }

    public List<IViewComponent> getComponents() {
        return mComponents;
    }

    @Override
    public int getItemViewType(int position) {
        return mTypeBase + position;
    }

    @Override
    public RecyclerComponentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type from an older base, or one past the list, gives an index out of range. An empty
        // placeholder view stands in, as it does when a component returns no view.
        int index = viewType - mTypeBase;
        View view = index >= 0 && index < mComponents.size() ? mComponents.get(index).generateView() : null;
        return new RecyclerComponentHolder(view != null ? view : new View(mContext.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerComponentHolder holder, int position) {
        // The position stays within mComponents because getItemCount reports that list's size.
        holder.bindViewToComponent(mComponents.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerComponentHolder holder) {
        holder.unbindViewFromComponent();
    }

    @Override
    public int getItemCount() {
        return mComponents.size();
    }
}
