/*
 * Drives a RecyclerView from a list of items by handing every adapter callback to one delegates
 * manager, which this class holds and subclasses can reach. For view type and binding, it first
 * looks up the item at the position in mDatas and passes it on together with the position. Holder
 * creation and the recycle and attach events go to the manager with only the holder or view type.
 * The item count is left to subclasses.
 */
package com.brivazo.componentizationframework.component.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class AbsDelegationAdapter<T> extends RecyclerView.Adapter{

    protected List<T> mDatas;
    protected AdapterDelegatesManager<T> mDelegatesManager;

    public AbsDelegationAdapter() {
        this(new AdapterDelegatesManager<T>());
    }

    public AbsDelegationAdapter(AdapterDelegatesManager<T> delegatesManager) {
        this.mDelegatesManager = delegatesManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mDelegatesManager.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // mDatas must be non-null and hold the position. RecyclerView only asks for positions
        // below the item count, which a subclass bases on this list.
        mDelegatesManager.onBindViewHolder(mDatas.get(position), position, holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        return mDelegatesManager.getItemViewType(mDatas.get(position), position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        mDelegatesManager.onViewRecycled(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        mDelegatesManager.onViewDetachedFromWindow(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        mDelegatesManager.onViewAttachedToWindow(holder);
    }

    /**
     * Returns the adapter's data list
     *
     * @return The data list shown by this adapter, may be null
     */
    public List<T> getData() {
        return mDatas;
    }

    public void setData(List<T> data){
        // The list itself is kept, not copied, so later outside changes to it show up here after
        // the next notify.
        this.mDatas = data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data){
        // With no list yet, the given list becomes the data. Otherwise its items are appended to
        // the current list, which must then allow addAll.
        if(this.mDatas == null){
            setData(data);
        }else {
            this.mDatas.addAll(data);
            notifyDataSetChanged();
        }
    }


}
