/*
 * Adds no behaviour to View: each constructor only forwards to the superclass, so it draws nothing
 * itself and its size and look depend wholly on how callers configure it.
 */
package com.brivazo.componentizationframework.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 空白区域(间隔带)
 */
public class CommonGapView extends View {

    public CommonGapView(Context context) {
        super(context);
    }

    public CommonGapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonGapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
