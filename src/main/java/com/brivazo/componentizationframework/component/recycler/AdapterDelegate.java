/*
 * isSuitable decides whether an item at a position belongs to this delegate, which then creates
 * and binds its own holder type and gets that holder's recycle and window events.
 */
package com.brivazo.componentizationframework.component.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface AdapterDelegate <T, VH extends RecyclerView.ViewHolder> {

    boolean isSuitable(T item, int position);

    VH onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(T item, int position, VH holder);

    void onViewRecycled(VH holder);

    void onViewDetachedFromWindow(VH holder);

    void onViewAttachedToWindow(VH holder);
}
