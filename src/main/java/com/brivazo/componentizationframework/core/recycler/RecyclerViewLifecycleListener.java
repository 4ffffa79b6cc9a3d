/*
 * Fans each lifecycle call out to the holders of the views currently attached to the layout
 * manager. Rows that have scrolled off, or are not yet laid out, get nothing. Each method wraps
 * its step in a Call and hands it to forEachRow, which does the walk and the ILifeCycle check once
 * for all six steps.
 */
package com.brivazo.componentizationframework.core.recycler;

import android.support.v7.widget.RecyclerView;

import com.brivazo.componentizationframework.core.interfaces.ILifeCycle;

/**
 * Passes the page's lifecycle on to the list's rows that follow it (ILifeCycle holders).
 */
public class RecyclerViewLifecycleListener implements ILifeCycle {

    private final RecyclerView mRecyclerView;
    private final RecyclerView.LayoutManager mLayoutManager;

    public RecyclerViewLifecycleListener(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        mRecyclerView = recyclerView;
        mLayoutManager = layoutManager;
    }

    /**
     * One lifecycle step applied to a row, so the six methods can share one loop.
     */
    private interface Call {
        void on(ILifeCycle rows);
    }

    private void forEachRow(Call call) {
        // Without both the list and the layout manager, the call is dropped silently.
        if (mRecyclerView == null || mLayoutManager == null) {
            return;
        }
        // Visits only child views attached to the layout manager, that is, rows currently laid
        // out; recycled holders are not among them.
        for (int i = 0; i < mLayoutManager.getChildCount(); i++) {
            // Maps the child view back to its holder. Holders that do not implement ILifeCycle are
            // skipped.
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mLayoutManager.getChildAt(i));
            if (holder instanceof ILifeCycle) {
                call.on((ILifeCycle) holder);
            }
        }
    }

    @Override
    public void onCreate() {
        // For example, with rows 4 to 9 attached, onCreate reaches those six holders only.
        forEachRow(new Call() {
            @Override
            public void on(ILifeCycle row) {
                row.onCreate();
            }
        });
    }

    @Override
    public void onStart() {
        forEachRow(new Call() {
            @Override
            public void on(ILifeCycle row) {
                row.onStart();
            }
        });
    }

    @Override
    public void onResume() {
        forEachRow(new Call() {
            @Override
            public void on(ILifeCycle row) {
                row.onResume();
            }
        });
    }

    @Override
    public void onPause() {
        forEachRow(new Call() {
            @Override
            public void on(ILifeCycle row) {
                row.onPause();
            }
        });
    }

    @Override
    public void onStop() {
        forEachRow(new Call() {
            @Override
            public void on(ILifeCycle row) {
                row.onStop();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Destroy, like the other steps, reaches only the attached rows.
        forEachRow(new Call() {
            @Override
            public void on(ILifeCycle row) {
                row.onDestroy();
            }
        });
    }
}
