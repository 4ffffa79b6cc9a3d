package com.brivazo.componentizationframework.core.vlayout;

import android.text.TextUtils;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.LayoutHelper;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

/**
 * 一个将部分Component容器列表(ListContainer)作为某个Cell来合并显示的Component基类
 * It is the section of Component Container which will be displayed as a cell
 * This section may contains n group, you cant defined counts of group for every row, wight of very item in one group
 */
abstract public class ColumnLayoutSection extends SimpleGridLayoutSection {

    /**
     * Stays 1 until getLayoutHelper runs with a style whose columnCount is greater than 0.
     */
    private int maxChildrenSize = 1;

    public ColumnLayoutSection(ComponentContext componentContext) {
        super(componentContext);
    }

    @Override
    public LayoutHelper getLayoutHelper() {
        // Relies on the superclass helper being of type f.
        GridLayoutHelper helper = (GridLayoutHelper) super.getLayoutHelper();
        helper.setAutoExpand(true);
        ComponentStyle style = getStyle();
        if (style != null) {
            int columnCount = style.columnCount();
            if (columnCount > 0) {
                this.maxChildrenSize = columnCount;
                helper.setSpanCount(columnCount);
            }

            String weights = style.weights();
            if (!TextUtils.isEmpty(weights)) {
                // columnCount is passed as read, even when it is 0 or negative and was not applied
                // above.
                helper.setWeights(SectionStyleUtil.parseWeights(columnCount, weights));
            }
            helper.setVGap(0);
            
            int horizontalGap = style.horizontalGap();
            // A gap is only set when it is greater than 0, so 0 or a negative value leaves the
            // helper's own value.
            if (horizontalGap > 0) {
                helper.setHGap(horizontalGap);
            }
        }
        return helper;
    }

    private SubAdapter mSubAdapter;

    @Override
    public SubAdapter getSubAdapter() {
        return mSubAdapter;
    }

    @Override
    public void setSubAdapter(SubAdapter subAdapter) {
        mSubAdapter = subAdapter;
    }

    @Override
    public final int getMaxChildrenSize() {
        return maxChildrenSize;
    }
}
