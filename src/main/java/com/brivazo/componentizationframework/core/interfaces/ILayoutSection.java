package com.brivazo.componentizationframework.core.interfaces;

import com.alibaba.android.vlayout.LayoutHelper;
import com.brivazo.componentizationframework.core.vlayout.SubAdapter;

/**
 * A section of a vlayout list: its layout helper, its sub adapter and how many of its children
 * it shows (-1: all).
 */
public interface ILayoutSection {

    LayoutHelper getLayoutHelper();

    SubAdapter getSubAdapter();

    void setSubAdapter(SubAdapter subAdapter);

    int getMaxChildrenSize();
}
