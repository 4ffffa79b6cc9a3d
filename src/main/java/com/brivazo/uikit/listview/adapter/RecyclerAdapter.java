/*
 * Base RecyclerView adapter whose subclasses build a ListItem for a given item type.
 */
package com.brivazo.uikit.listview.adapter;

import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;

import com.brivazo.uikit.listview.item.ListItem;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter {
    @Keep
    public abstract ListItem createItem(Object type);
}
