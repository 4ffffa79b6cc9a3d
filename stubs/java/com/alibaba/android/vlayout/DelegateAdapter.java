package com.alibaba.android.vlayout;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for vlayout's DelegateAdapter (the served com.alibaba.android:vlayout, 1.3.0 and 1.2.40,
 * has no onSetViewHolderOffset, which SubAdapter overrides): one RecyclerView adapter made of sub
 * adapters, each with the layout helper that lays its items out as one section. It keeps each
 * section's range in step with its sub adapter's item count and passes the sub adapters' changes on
 * at their place in the whole list.
 */
public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final VirtualLayoutManager mLayoutManager;
    private final boolean mHasConsistItemType;
    private final List<Adapter> mAdapters = new ArrayList<>();
    private final List<LayoutHelper> mHelpers = new ArrayList<>();
    private final List<RecyclerView.AdapterDataObserver> mObservers = new ArrayList<>();
    private final int[] mNoStarts = new int[0];
    private int[] mStarts = mNoStarts;
    private int mTotal;
    /** Item view type of the whole list -> {sub adapter index, its own view type}. */
    private final Map<Integer, int[]> mTypes = new HashMap<>();
    private final Map<Long, Integer> mTypeIds = new HashMap<>();

    /**
     * @param hasConsistItemType whether sub adapters share view types (and so views); when false
     *                           each sub adapter's types stand apart
     */
    public DelegateAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        mLayoutManager = layoutManager;
        mHasConsistItemType = hasConsistItemType;
    }

    public DelegateAdapter(VirtualLayoutManager layoutManager) {
        this(layoutManager, false);
    }

    public void setAdapters(List<Adapter> adapters) {
        for (int i = 0; i < mAdapters.size(); i++) {
            mAdapters.get(i).unregisterAdapterDataObserver(mObservers.get(i));
        }
        mAdapters.clear();
        mObservers.clear();
        mHelpers.clear();
        if (adapters != null) {
            for (final Adapter adapter : adapters) {
                final int index = mAdapters.size();
                RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        updateRanges();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount) {
                        updateRanges();
                        notifyItemRangeChanged(mStarts[index] + positionStart, itemCount);
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        updateRanges();
                        notifyItemRangeInserted(mStarts[index] + positionStart, itemCount);
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        updateRanges();
                        notifyItemRangeRemoved(mStarts[index] + positionStart, itemCount);
                    }

                    @Override
                    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                        updateRanges();
                        notifyDataSetChanged();
                    }
                };
                adapter.registerAdapterDataObserver(observer);
                mAdapters.add(adapter);
                mObservers.add(observer);
                mHelpers.add(adapter.onCreateLayoutHelper());
            }
        }
        updateRanges();
    }

    private void updateRanges() {
        mStarts = new int[mAdapters.size()];
        int start = 0;
        for (int i = 0; i < mAdapters.size(); i++) {
            int count = mAdapters.get(i).getItemCount();
            mStarts[i] = start;
            LayoutHelper helper = mHelpers.get(i);
            if (helper != null) {
                helper.setItemCount(count);
                helper.setRange(start, start + count - 1);
            }
            start += count;
        }
        mTotal = start;
        List<LayoutHelper> helpers = new ArrayList<>();
        for (LayoutHelper helper : mHelpers) {
            if (helper != null) {
                helpers.add(helper);
            }
        }
        mLayoutManager.setLayoutHelpers(helpers);
    }

    /** The index of the sub adapter holding this position of the whole list, -1 for none. */
    public int findAdapterIndex(int position) {
        for (int i = mAdapters.size() - 1; i >= 0; i--) {
            if (position >= mStarts[i] && position < mStarts[i] + mAdapters.get(i).getItemCount()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mTotal;
    }

    @Override
    public int getItemViewType(int position) {
        int index = findAdapterIndex(position);
        if (index < 0) {
            return RecyclerView.INVALID_TYPE;
        }
        int subType = mAdapters.get(index).getItemViewType(position - mStarts[index]);
        if (mHasConsistItemType) {
            mTypes.put(subType, new int[]{-1, subType});
            return subType;
        }
        long key = ((long) System.identityHashCode(mAdapters.get(index)) << 32) | (subType & 0xffffffffL);
        Integer type = mTypeIds.get(key);
        if (type == null) {
            type = mTypeIds.size();
            mTypeIds.put(key, type);
        }
        mTypes.put(type, new int[]{index, subType});
        return type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int[] type = mTypes.get(viewType);
        int index = type[0] >= 0 ? type[0] : 0;
        for (int i = 0; type[0] < 0 && i < mAdapters.size(); i++) {
            // shared types: any sub adapter that makes this type can make the view
            if (mAdapters.get(i).getItemCount() > 0) {
                index = i;
                break;
            }
        }
        return mAdapters.get(index).onCreateViewHolder(parent, type[1]);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = findAdapterIndex(position);
        if (index < 0) {
            return;
        }
        Adapter adapter = mAdapters.get(index);
        int relative = position - mStarts[index];
        adapter.onSetViewHolderOffset(holder, relative, position, index);
        adapter.onBindViewHolder(holder, relative);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        int[] type = mTypes.get(holder.getItemViewType());
        if (type != null && type[0] >= 0 && type[0] < mAdapters.size()) {
            mAdapters.get(type[0]).onViewRecycled(holder);
        }
    }

    /** A sub adapter: its items and the layout helper for its section. */
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        public abstract LayoutHelper onCreateLayoutHelper();

        /**
         * Tells a bound holder where it stands: its position in this adapter, in the whole list,
         * and this adapter's index.
         */
        protected void onSetViewHolderOffset(VH holder, int relativePos, int absPos, int adapterIndex) {
        }
    }
}
