/*
 * Routes each RecyclerView adapter callback to one registered delegate, using the view type as an
 * index into the delegate list: getItemViewType picks the index, and every later callback reads it
 * back from the holder.
 */
package com.brivazo.componentizationframework.component.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The delegates of an adapter: an item's view type is the index of the first delegate suitable for
 * it, and that delegate makes, binds and releases its rows.
 */
public class AdapterDelegatesManager<T> {

    private final List<AdapterDelegate<T, RecyclerView.ViewHolder>> mDelegates = new ArrayList<>();

    /**
     * Delegates are stored under a widened holder type; this works because a holder is only handed
     * back to the delegate at its own view type, which is the delegate that created it. Appending
     * keeps the indices of earlier delegates unchanged.
     */
    @SuppressWarnings("unchecked")
    public AdapterDelegatesManager<T> addDelegate(AdapterDelegate<T, ? extends RecyclerView.ViewHolder> delegate) {
        mDelegates.add((AdapterDelegate<T, RecyclerView.ViewHolder>) delegate);
        return this;
    }

    /**
     * The first match wins: with delegates [A, B] both suitable for an item, the type is 0 and A
     * handles it; with none suitable this throws.
     */
    public int getItemViewType(T item, int position) {
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isSuitable(item, position)) {
                return i;
            }
        }
        throw new IllegalStateException("No AdapterDelegate for item at position " + position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mDelegates.get(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(T item, int position, RecyclerView.ViewHolder holder) {
        mDelegates.get(holder.getItemViewType()).onBindViewHolder(item, position, holder);
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        mDelegates.get(holder.getItemViewType()).onViewRecycled(holder);
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        mDelegates.get(holder.getItemViewType()).onViewDetachedFromWindow(holder);
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        mDelegates.get(holder.getItemViewType()).onViewAttachedToWindow(holder);
    }
}
