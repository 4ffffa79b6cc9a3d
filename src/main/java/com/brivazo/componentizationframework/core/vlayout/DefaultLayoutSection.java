/*
 * A section limited to one child that lays out with a single DefaultLayoutHelper created with the
 * object. getLayoutHelper reapplies the current style and layout to that helper on each call.
 * update sizes the first flattened view child to the screen width left after horizontal padding
 * and margins, and adds vertical padding to the height it reports.
 */
package com.brivazo.componentizationframework.core.vlayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.Range;
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.interfaces.ILayoutSection;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

import java.util.List;

public abstract class DefaultLayoutSection extends BaseSectionModelContainer implements ILayoutSection {
    private SubAdapter mSubAdapter;
    private final DefaultLayoutHelper mLayoutHelper = new DefaultLayoutHelper();

    public DefaultLayoutSection(ComponentContext context) {
        super(context);
    }

    @Override
    public LayoutHelper getLayoutHelper() {
        DefaultLayoutHelper layoutHelper = mLayoutHelper;
        // The same helper instance is returned each time, but applying the style on every call
        // lets later style or layout changes reach it.
        SectionStyleUtil.applyCommonStyle(getStyle(), getLayout(), layoutHelper);
        return layoutHelper;
    }

    @Override
    public SubAdapter getSubAdapter() {
        return mSubAdapter;
    }

    @Override
    public void setSubAdapter(SubAdapter subAdapter) {
        this.mSubAdapter = subAdapter;
    }

    public Range<Integer> getLayoutRange() {
        return mLayoutHelper == null ? LayoutHelper.RANGE_EMPTY : mLayoutHelper.getRange();
    }

    @Override
    public void update() {
        super.update();
        List<IViewComponent> viewComponents = mHelper.getFlattenedViewChildren();
        // With no view child, or a null first one, sizing is skipped and any earlier layout params
        // stay as they were.
        if (viewComponents == null || viewComponents.isEmpty() || viewComponents.get(0) == null) {
            return;
        }
        IViewComponent viewComponent = viewComponents.get(0);
        int paddingLeft = getLayout() == null ? 0 : getLayout().paddingLeft();
        int paddingRight = getLayout() == null ? 0 : getLayout().paddingRight();
        int paddingTop = getLayout() == null ? 0 : getLayout().paddingTop();
        int paddingBottom = getLayout() == null ? 0 : getLayout().paddingBottom();

        // 支持marginLeft和marginRight
        int marginLeft = getLayout() == null ? 0 : getLayout().marginLeft();
        int marginRight = getLayout() == null ? 0 : getLayout().marginRight();
        // For example, a screen width of 1080 with padding 20+20 and margins 30+30 gives a width
        // of 980.
        int width = ScreenUtils.getInstance().getScreenWidth() - paddingLeft - paddingRight - marginLeft - marginRight;
        ComponentLayoutParams params = viewComponent.getFitLayoutParams(width);
        // A null result leaves the child's previous layout params in place.
        if (params != null) {
            // The outer height includes vertical padding while the real height does not. For
            // example, a fit height of 300 with padding 10+10 gives an outer height of 320 and a
            // real height of 300.
            ComponentLayoutParams componentLayoutParams = new ComponentLayoutParams(width, params.getComponentHeight() + paddingTop + paddingBottom);
            componentLayoutParams.setRealComponentWidth(width);
            componentLayoutParams.setRealComponentHeight(params.getComponentHeight());
            viewComponent.setComponentLayoutParams(componentLayoutParams);
        }
    }

    @Override
    public final int getMaxChildrenSize() {
        return 1;
    }
}
