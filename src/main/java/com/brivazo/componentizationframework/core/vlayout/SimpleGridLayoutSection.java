/*
 * Lays out a section's children in a vlayout grid and gives every view child an explicit width and
 * height. getLayoutHelper styles the reused GridLayoutHelper with columns, vertical and horizontal
 * gaps, margins and padding. On update, initItemParam works out a width per weight unit from the
 * screen width less gaps, padding and margins, and asks the first view child for its fitted
 * height. initLayoutParam then sizes each child by its column's weight. The two methods share
 * state through mItemWidth and mItemHeight.
 */
package com.brivazo.componentizationframework.core.vlayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.Range;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IGroup;
import com.brivazo.componentizationframework.core.interfaces.ILayoutSection;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

import java.util.List;

/**
 * One section may contains many children
 */
abstract public class SimpleGridLayoutSection extends BaseSectionModelContainer implements ILayoutSection {

  private final GridLayoutHelper mLayoutHelper;
  private SubAdapter mSubAdapter;
  /**
   * Pixels for one unit of weight, not for a whole cell. initItemParam sets it before any child is
   * sized.
   */
  private float mItemWidth = 0;
  /**
   * One height shared by every child. A value of 0 means nothing was measured, and the children
   * keep their params.
   */
  private float mItemHeight = 0;

  public SimpleGridLayoutSection(ComponentContext context) {
    super(context);
    mLayoutHelper = new GridLayoutHelper(1, 0, 0, 0);
  }

  @Override
  public LayoutHelper getLayoutHelper() {
    GridLayoutHelper layoutHelper = mLayoutHelper;
    // Forced off on every call, overriding any earlier setting on the reused helper.
    layoutHelper.setAutoExpand(false);
    ComponentStyle style = this.getStyle();
    SectionStyleUtil.applyCommonStyle(style, this.getLayout(), layoutHelper);

    if (style != null) {
      int columns = style.columnCount();
      if (columns > 0) {
        layoutHelper.setSpanCount(columns);
      }

      int verticalGap = style.verticalGap();
      if (verticalGap > 0) {
        layoutHelper.setVGap(verticalGap);
      }

      int horizontalGap = style.horizontalGap();

      if (horizontalGap > 0) {
        layoutHelper.setHGap(horizontalGap);
      }
    }

    mItemWidth = ScreenUtils.getInstance().getScreenWidth();
    // If the first child later returns no fitted params, this -2 is not replaced and becomes each
    // child's height.
    mItemHeight = -2;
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

  /**
   * Works from the screen width, not the real container width. Null style and layout count as one
   * column with no gaps, margins or padding.
   */
  private void initItemParam() {
    ComponentStyle style = this.getStyle();
    ComponentLayout layout = this.getLayout();
    // 容器的宽度
    int containerWidth = ScreenUtils.getInstance().getScreenWidth();
    // 网格左右的像素间隔
    int horizontalGap = 0;
    if (style != null && style.horizontalGap() > 0) {
      horizontalGap = style.horizontalGap();
    }
    // 网格列数
    int columnCount = 1;
    if (style != null && style.columnCount() > 0) {
      columnCount = style.columnCount();
    }
    // section 的 padding/margin
    int paddingLeft = 0, paddingRight = 0, marginLeft = 0, marginRight = 0;
    if (layout != null) {
      paddingLeft = layout.paddingLeft();
      paddingRight = layout.paddingRight();
      marginLeft = layout.marginLeft();
      marginRight = layout.marginRight();
    }
    // A null style gives null weights, which means an even split of 100.
    float weightsData[] = SectionStyleUtil.parseWeights(columnCount, style == null ? null : style.weights());
    float weightSum = 0.f;
    float firstItemWeight = 0.f;
    if (weightsData != null && weightsData.length > 0) {
      for (float w : weightsData) {
        weightSum += w;
      }
      firstItemWeight = weightsData[0];
    }

    // Guards the division below: weights that sum to 0 are treated as a sum of 1.
    if (weightSum == 0.0f) {
      weightSum = 1.0f;
    }

    // Example: screen 1080, 3 columns, gap 12, padding 10+10, no margins, even weights gives (1080
    // - 24 - 20) / 100 = 10.36 px per unit, so a 33.33 cell is about 345 px.
    mItemWidth = (containerWidth - (columnCount - 1) * horizontalGap - paddingLeft - paddingRight - marginLeft - marginRight) / weightSum;

    IComponent firstChild = null;

    if (getChildren() != null && !getChildren().isEmpty()) {
      firstChild = getChildren().get(0);
    }

    IViewComponent targetChild = null;

    // A nested container is measured through its first flattened view child.
    if (firstChild instanceof BaseSectionModelContainer) {
      List<IViewComponent> flattenedViewChildren = ((BaseSectionModelContainer) firstChild).getFlattenedViewChildren();

      if (flattenedViewChildren != null && !flattenedViewChildren.isEmpty()) {
        targetChild = flattenedViewChildren.get(0);
      }
    } else if (firstChild instanceof IViewComponent) {
      targetChild = (IViewComponent) firstChild;
    }

    // Without a view child, mItemHeight is cleared so the children keep their current params.
    if (targetChild == null) {
      mItemHeight = 0;
      return;
    }
    // The first view is measured at the first column's width, and its height is then used for all
    // children.
    ComponentLayoutParams layoutParams = targetChild.getFitLayoutParams((int) (mItemWidth * firstItemWeight));

    if (layoutParams != null) {
      mItemHeight = layoutParams.getComponentHeight();
    }
  }

  private void setChildLayoutParam(IViewComponent child, float weight) {
    // Width is truncated to an int. For example, 10.36 × 33.33 gives 345.
    ComponentLayoutParams childLayoutParam = new ComponentLayoutParams((int) (mItemWidth * weight), (int) mItemHeight);
    childLayoutParam.setRealComponentWidth((int) (mItemWidth * weight));
    childLayoutParam.setRealComponentHeight((int) mItemHeight);
    child.setComponentLayoutParams(childLayoutParam);
  }

  /**
   * Returns early with children untouched when there are no children, no measured height, or
   * weights that fail to parse.
   */
  protected void initLayoutParam() {
    if (mChildren == null || mChildren.isEmpty()) {
      return;
    }

    initItemParam();

    // The int cast means a height under one pixel also counts as no measurement.
    if ((int) mItemHeight == 0) {
      // no valid param
      return;
    }
    int columnCount = 1;
    if (this.getStyle() != null && this.getStyle().columnCount() > 0) {
      columnCount = this.getStyle().columnCount();
    }
    float weightsData[] = SectionStyleUtil.parseWeights(columnCount, this.getStyle() == null ? null : this.getStyle().weights());

    if (weightsData == null || weightsData.length == 0) {
      return;
    }

    int length = weightsData.length;

    for (int i = 0; i < mChildren.size(); i++) {
      IComponent component = mChildren.get(i);
      if (component instanceof IViewComponent) {
        IViewComponent child = (IViewComponent) component;
        // Weights repeat by position, so with 3 columns child index 4 gets weightsData[1]. Every
        // flattened view of a group gets that group's weight.
        setChildLayoutParam(child, weightsData[i % length]);
      } else if (component instanceof IGroup) {
        List<IViewComponent> flattenedViewChildren = ((IGroup) component).getFlattenedViewChildren();

        if (flattenedViewChildren != null) {
          for (IViewComponent child : flattenedViewChildren) {
            if (child != null) {
              setChildLayoutParam(child, weightsData[i % length]);
            }
          }
        }
      }
    }
  }

  @Override
  public void update() {
    super.update();
    // Sizes are recomputed after the base update on every update.
    initLayoutParam();
  }

  @Override
  public int getMaxChildrenSize() {
    return -1;
  }
}
