/*
 * Keeps the IScrollListener holders in the visible range in mVisible. On each scroll it compares
 * the new set against that one: newcomers get onScrollIn, leavers get onScrollOut, and each
 * visible row gets onScroll with its offset. State changes go to the holders seen at the last
 * scroll. reset() empties the set, so every visible row then gets onScrollIn again, and rows seen
 * before get no onScrollOut.
 */
package com.brivazo.componentizationframework.core.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brivazo.componentizationframework.core.interfaces.IScrollListener;

import java.util.HashSet;
import java.util.Set;

/**
 * For a linear (or grid) list: tells rows that implement IScrollListener when they come into sight
 * and go out of it, where they are while it scrolls, and its scroll state.
 */
public class RecyclerViewScrollIOListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager mLayoutManager;
    /**
     * Holders found visible at the last onScrolled; only IScrollListener holders are added.
     */
    private final Set<RecyclerView.ViewHolder> mVisible = new HashSet<>();

    public RecyclerViewScrollIOListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public void reset() {
        mVisible.clear();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // An empty list returns before mVisible is updated, so rows visible earlier get no
        // onScrollOut here.
        if (recyclerView == null || mLayoutManager == null || mLayoutManager.getItemCount() == 0) {
            return;
        }
        Set<RecyclerView.ViewHolder> visible = new HashSet<>();
        // With nothing visible, both positions are -1 (NO_POSITION). Math.max raises the start to
        // 0, and the loop from 0 to -1 does not run.
        int first = mLayoutManager.findFirstVisibleItemPosition();
        int last = mLayoutManager.findLastVisibleItemPosition();
        for (int i = Math.max(0, first); i <= last; i++) {
            // A position with no laid-out holder gives null, which fails the instanceof check.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof IScrollListener) {
                visible.add(holder);
                // onScrollIn comes before a row's first onScroll. The offset is the decorated top
                // edge for vertical lists and the left edge otherwise; a row partly scrolled past
                // the start gets a negative value.
                if (!mVisible.contains(holder)) {
                    ((IScrollListener) holder).onScrollIn();
                }
                ((IScrollListener) holder).onScroll(mLayoutManager.getOrientation() == RecyclerView.VERTICAL
                        ? mLayoutManager.getDecoratedTop(holder.itemView)
                        : mLayoutManager.getDecoratedLeft(holder.itemView));
            }
        }
        // Holders in the old set but not the new one have left sight.
        for (RecyclerView.ViewHolder holder : mVisible) {
            if (!visible.contains(holder)) {
                ((IScrollListener) holder).onScrollOut();
            }
        }
        // The set is replaced only after both passes, so each comparison uses the previous
        // scroll's set.
        mVisible.clear();
        mVisible.addAll(visible);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Uses the set from the last onScrolled, so before any scroll, no row hears state changes.
        for (RecyclerView.ViewHolder holder : mVisible) {
            ((IScrollListener) holder).onScrollStateChanged(newState);
        }
    }
}
