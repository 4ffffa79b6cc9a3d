package com.alibaba.android.vlayout;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for vlayout's LayoutViewFactory (the served com.alibaba.android:vlayout, 1.3.0 and
 * 1.2.40, has no onSetViewHolderOffset, which SubAdapter overrides): makes the background view of a
 * section.
 */
public interface LayoutViewFactory {
    View generateLayoutView(Context context);
}
