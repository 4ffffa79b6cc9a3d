package com.alibaba.android.vlayout;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for vlayout's LayoutViewFactory (not served): makes the background view of a section.
 */
public interface LayoutViewFactory {
    View generateLayoutView(Context context);
}
