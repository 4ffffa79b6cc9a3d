package com.brivazo.componentizationframework.core.vlayout;

import android.view.View;

import com.brivazo.componentizationframework.core.recycler.RecyclerComponentHolder;

/**
 * The empty row that stands in for a component whose view could not be made.
 */
public class ExceptionViewHolder extends RecyclerComponentHolder {
    public ExceptionViewHolder(View itemView) {
        super(itemView);
    }
}
