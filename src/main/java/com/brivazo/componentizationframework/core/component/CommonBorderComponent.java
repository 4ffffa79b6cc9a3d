/*
 * Carries a split line's border height, style and color and copies all three onto its
 * CommonBorderView when update runs. getSplitHeight reports the float height cast to int, which
 * drops the fraction: 1.5 gives 1.
 */
package com.brivazo.componentizationframework.core.component;

import com.brivazo.componentizationframework.core.interfaces.ISplitComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.view.CommonBorderView;

public class CommonBorderComponent extends BaseViewComponent<CommonBorderView> implements ISplitComponent {
    private float borderHeight = 0;
    private String borderStyle = "";
    private String borderColor = "";

    public CommonBorderComponent(ComponentContext context) {
        super(context);
    }

    public void setBorderHeight(float height) {
        this.borderHeight = height;
    }

    public void setBorderStyle(String style) {
        this.borderStyle = style;
    }

    public void setBorderColor(String color) {
        this.borderColor = color;
    }

    @Override
    public int getSplitHeight() {
        return (int) borderHeight;
    }

    @Override
    public void update() {
        // The setters only store values, so anything set before a view exists is applied on the
        // first update after the view is attached.
        if (mView != null) {
            mView.setBorderHeight(borderHeight);
            mView.setBorderStyle(borderStyle);
            mView.setBorderColor(borderColor);
        }
    }

    @Override
    public boolean isValidToDisplay() {
        return true;
    }
}
