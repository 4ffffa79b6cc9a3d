/*
 * Concrete delegation adapter whose item count is the data list's size, or zero while no list is
 * set.
 */
package com.brivazo.componentizationframework.component.recycler;

public class ListDelegationAdapter<T> extends AbsDelegationAdapter<T> {

    public ListDelegationAdapter() {
    }

    public ListDelegationAdapter(AdapterDelegatesManager<T> delegatesManager) {
        super(delegatesManager);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }


}
