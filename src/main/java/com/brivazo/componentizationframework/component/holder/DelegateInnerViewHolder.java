package com.brivazo.componentizationframework.component.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row holder of items shown through adapter delegates.
 */
public class DelegateInnerViewHolder extends RecyclerView.ViewHolder {
    public DelegateInnerViewHolder(View itemView) {
        super(itemView);
    }
}
