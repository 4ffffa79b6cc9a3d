/*
 * A list adapter over plain Objects whose delegates can be added after construction, each going
 * into the manager that its default constructor creates.
 */
package com.brivazo.componentizationframework.component.recycler;

import com.brivazo.componentizationframework.component.holder.DelegateInnerViewHolder;

public class DynamicListDelegateAdapter extends ListDelegationAdapter<Object> {

    /**
     * 动态添加AdapterDelegate，只用于List<Object>
     */
    public void addAdapterDelegate(AdapterDelegate<Object, DelegateInnerViewHolder> adapterDelegate) {
        this.mDelegatesManager.addDelegate(adapterDelegate);
    }

}
