/*
 * Turns scroll events of a staggered-grid RecyclerView into per-item callbacks for view holders
 * that implement IScrollListener. On each onScrolled it reads the visible range from the first
 * span and compares it with the range stored from the previous call. It sends onScrollOut to
 * holders that left and onScrollIn to holders that entered, then sends onScroll with each visible
 * holder's edge offset. onScrollStateChanged forwards the new state to every visible listener
 * holder. The stored range and the holder map persist between events until reset() clears them;
 * the next scroll then starts from -1..-1 and looks up positions 0 through the new last for
 * onScrollIn.
 */
package com.brivazo.componentizationframework.core.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;

import com.brivazo.componentizationframework.core.interfaces.IScrollListener;
import com.brivazo.componentizationframework.core.tools.Logger;

public class RecyclerViewScrollStagIOListener extends RecyclerView.OnScrollListener {
    private static final String LOG_TAG = "ScrollIOS";

    /**
     * Only the first entry of each per-span position array it returns is used, so the tracked
     * range is the first span's range.
     */
    private final StaggeredGridLayoutManager mLayoutManager;
    /**
     * Holds the holders that received onScrollIn, keyed by adapter position. The scroll-out loops
     * read from here instead of the RecyclerView, so only holders that were announced in are
     * announced out, and each is removed as it leaves.
     */
    private final SparseArray<RecyclerView.ViewHolder> mVisibleViewHolderArray;
    /**
     * Visible range from the last dispatch; -1 means nothing has been dispatched yet, and a map
     * lookup at -1 finds nothing, so the first scroll sends no onScrollOut.
     */
    private int mFirstVisibleItemPosition = -1;
    private int mLastVisibleItemPosition = -1;
    /**
     * Running sums of dx and dy since construction or reset; onScrolled adds to them on each
     * event, and nothing in this class reads them.
     */
    private int mDx = 0;
    private int mDy = 0;

    public RecyclerViewScrollStagIOListener(StaggeredGridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        this.mVisibleViewHolderArray = new SparseArray<>();
        this.mDx = 0;
        this.mDy = 0;
    }

    /**
     * Drops all dispatched state at once; holders still in the map get no onScrollOut when this
     * runs.
     */
    public void reset() {
        if (this.mVisibleViewHolderArray != null) {
            this.mVisibleViewHolderArray.clear();
        }

        this.mFirstVisibleItemPosition = -1;
        this.mLastVisibleItemPosition = -1;
        this.mDx = 0;
        this.mDy = 0;
    }

    /**
     * Runs on every scroll frame. The null guards and an empty adapter end the call with the
     * stored range and map untouched.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.mDx += dx;
        this.mDy += dy;
        if (recyclerView != null && this.mLayoutManager != null && this.mVisibleViewHolderArray != null) {
            if (this.mLayoutManager.getItemCount() == 0) {
                return;
            }

            // Zero stays the value when the layout manager returns no positions, giving a 0..0
            // range.
            int firstItemPosition = 0;
            int lastItemPosition = 0;
            // Passing null makes the layout manager allocate a new array with one entry per span.
            int[] firstPositions = this.mLayoutManager.findFirstVisibleItemPositions(null);
            int[] lastPositions = this.mLayoutManager.findLastVisibleItemPositions(null);
            if (firstPositions != null && firstPositions.length > 0) {
                firstItemPosition = firstPositions[0];
            }

            if (lastPositions != null && lastPositions.length > 0) {
                lastItemPosition = lastPositions[0];
            }

            // A range whose first equals its last never dispatches enter or leave. That includes
            // the 0/0 default when no positions come back. Example: from the initial -1..-1, a
            // range of 0..3 sends onScrollIn to 0 through 3.
            int i;
            RecyclerView.ViewHolder holder;
            IScrollListener listener;
            // Scroll in/out is only dispatched when the visible range has changed.
            if (firstItemPosition != lastItemPosition
                    && (firstItemPosition != this.mFirstVisibleItemPosition || lastItemPosition != this.mLastVisibleItemPosition)) {
                // Items that leave at either end scroll out and items that enter at either end
                // scroll in. A loop whose end did not move in its direction runs no step.
                for (i = this.mFirstVisibleItemPosition; i < firstItemPosition; ++i) {
                    // Example: a stored range of 2..6 and a new range of 4..9 send onScrollOut to
                    // 2 and 3 here and onScrollIn to 7 through 9 in the next loop, while the two
                    // backward loops run no steps.
                    holder = this.mVisibleViewHolderArray.get(i);
                    if (holder != null && holder instanceof IScrollListener) {
                        this.mVisibleViewHolderArray.delete(i);
                        listener = (IScrollListener) holder;
                        listener.onScrollOut();
                        Logger.d(LOG_TAG, "scroll up, " + i + " scrollOut.");
                    }
                }

                for (i = this.mLastVisibleItemPosition + 1; i <= lastItemPosition; ++i) {
                    holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder instanceof IScrollListener) {
                        this.mVisibleViewHolderArray.put(i, holder);
                        listener = (IScrollListener) holder;
                        listener.onScrollIn();
                        Logger.d(LOG_TAG, "scroll up, " + i + " scrollIn.");
                    }
                }

                // Scrolling back, a stored range of 4..9 and a new range of 2..6 send onScrollIn
                // to 2 and 3 here and onScrollOut to 7 through 9 in the loop below.
                for (i = firstItemPosition; i < this.mFirstVisibleItemPosition; ++i) {
                    holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder instanceof IScrollListener) {
                        this.mVisibleViewHolderArray.put(i, holder);
                        listener = (IScrollListener) holder;
                        listener.onScrollIn();
                        Logger.d(LOG_TAG, "scroll down, " + i + " scrollIn.");
                    }
                }

                for (i = lastItemPosition + 1; i <= this.mLastVisibleItemPosition; ++i) {
                    holder = this.mVisibleViewHolderArray.get(i);
                    if (holder != null && holder instanceof IScrollListener) {
                        this.mVisibleViewHolderArray.delete(i);
                        listener = (IScrollListener) holder;
                        listener.onScrollOut();
                        Logger.d(LOG_TAG, "scroll down, " + i + " scrollOut.");
                    }
                }

                Logger.d(LOG_TAG, "-----------------------------------------");
                // Stored only after all four loops, so each loop compares against the previous
                // range; updating earlier would make the loops compare the new range with itself
                // and send nothing.
                this.mFirstVisibleItemPosition = firstItemPosition;
                this.mLastVisibleItemPosition = lastItemPosition;
            }

            // Runs on every event, even when the range did not change, so listener holders get a
            // position update each frame.
            for (i = firstItemPosition; i <= lastItemPosition; ++i) {
                holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null && holder instanceof IScrollListener) {
                    int top;
                    // onScroll gets the decorated top or left edge in pixels.
                    if (this.mLayoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                        top = this.mLayoutManager.getDecoratedTop(holder.itemView);
                        ((IScrollListener) holder).onScroll(top);
                    } else if (this.mLayoutManager.getOrientation() == StaggeredGridLayoutManager.HORIZONTAL) {
                        top = this.mLayoutManager.getDecoratedLeft(holder.itemView);
                        ((IScrollListener) holder).onScroll(top);
                    }
                }
            }

        }
    }

    /**
     * Forwards state changes to holders in the range read fresh from the layout manager,
     * independent of the stored range and the map. Unlike the enter and leave dispatch in
     * onScrolled, it also runs when first equals last, reaching that one position.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (recyclerView != null && this.mLayoutManager != null) {
            if (this.mLayoutManager.getItemCount() == 0) {
                return;
            }

            int firstItemPosition = 0;
            int lastItemPosition = 0;
            int[] firstPositions = this.mLayoutManager.findFirstVisibleItemPositions(null);
            int[] lastPositions = this.mLayoutManager.findLastVisibleItemPositions(null);
            if (firstPositions != null && firstPositions.length > 0) {
                firstItemPosition = firstPositions[0];
            }

            if (lastPositions != null && lastPositions.length > 0) {
                lastItemPosition = lastPositions[0];
            }

            for (int i = firstItemPosition; i <= lastItemPosition; ++i) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null && holder instanceof IScrollListener) {
                    ((IScrollListener) holder).onScrollStateChanged(newState);
                }
            }

        }
    }
}
