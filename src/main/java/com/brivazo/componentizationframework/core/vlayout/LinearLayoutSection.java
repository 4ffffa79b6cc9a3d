/*
 * Binds a section of components to one reused vlayout LinearLayoutHelper, which getLayoutHelper
 * restyles on every call from the section's style and layout. Margins, padding and background come
 * from SectionStyleUtil, then the style's vertical gap becomes the divider height. The sub adapter
 * is only held for callers.
 */
package com.brivazo.componentizationframework.core.vlayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.Range;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.interfaces.ILayoutSection;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

/**
 * One section may contains many children
 */
public abstract class LinearLayoutSection extends BaseSectionModelContainer implements ILayoutSection {

  private final LinearLayoutHelper mLayoutHelper;
  private SubAdapter mSubAdapter;

  public LinearLayoutSection(ComponentContext context) {
    super(context);
    mLayoutHelper = new LinearLayoutHelper();
  }

  @Override
  public LayoutHelper getLayoutHelper() {
    LinearLayoutHelper layoutHelper = mLayoutHelper;
    SectionStyleUtil.applyCommonStyle(this.getStyle(), this.getLayout(), layoutHelper);

    ComponentStyle style = this.getStyle();
    if (style != null) {
      int verticalGap = style.verticalGap();
      // A gap of zero or less skips the call, so a divider height set on an earlier call stays on
      // the reused helper.
      if (verticalGap > 0) {
        layoutHelper.setDividerHeight(verticalGap);
      }
    }
    return layoutHelper;
  }

  @Override
  public SubAdapter getSubAdapter() {
    return mSubAdapter;
  }

  @Override
  public void setSubAdapter(SubAdapter subAdapter) {
    mSubAdapter = subAdapter;
  }

  public Range<Integer> getLayoutRange() {
    if (mLayoutHelper == null) {
      return LayoutHelper.RANGE_EMPTY;
    } else {
      return mLayoutHelper.getRange();
    }
  }

  @Override
  public int getMaxChildrenSize() {
    // Returns -1 rather than a count, unlike the single-child sections, which return 1.
    return -1;
  }
}
