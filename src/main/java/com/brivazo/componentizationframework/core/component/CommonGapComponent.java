/*
 * Describes a blank gap whose stored height is both reported by getSplitHeight and applied to the
 * view as full-width layout params on update.
 */
package com.brivazo.componentizationframework.core.component;

import android.view.ViewGroup;

import com.brivazo.componentizationframework.core.interfaces.ISplitComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.view.CommonGapView;

public class CommonGapComponent extends BaseViewComponent<CommonGapView> implements ISplitComponent {
    private int mHeight;

    public CommonGapComponent(ComponentContext context) {
        super(context);
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public int getSplitHeight() {
        return mHeight;
    }

    @Override
    public void update() {
        if (mView != null) {
            // A fresh plain LayoutParams replaces whatever params the view had, so only the width
            // and height survive; with no view yet, nothing happens.
            mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
        }
    }

    @Override
    public boolean isValidToDisplay() {
        return true;
    }
}
