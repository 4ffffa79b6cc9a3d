/*
 * Places a section's children in a staggered grid through a reused ExStaggeredGridLayoutHelper,
 * set from the style's column count (lanes), gaps, margins, padding and an optional order. On
 * update it initializes children with view creation skipped. It measures the first view child at
 * one column's width, gives those params to every child, and then updates all children.
 * notifyUpdate wraps this in ComponentAspect logging, using a join point built once in the static
 * block.
 */
package com.brivazo.componentizationframework.core.vlayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.Range;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.debug.ComponentAspect;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.ILayoutSection;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * One section may contains many children
 */
abstract public class StaggeredGridLayoutSection extends BaseSectionModelContainer implements ILayoutSection {
  private final ExStaggeredGridLayoutHelper mLayoutHelper;
  private SubAdapter mSubAdapter;

  public StaggeredGridLayoutSection(ComponentContext context) {
    super(context);
    mLayoutHelper = new ExStaggeredGridLayoutHelper(1, 0);
  }

  @Override
  public LayoutHelper getLayoutHelper() {
    ExStaggeredGridLayoutHelper layoutHelper = mLayoutHelper;
    // The order is reset to 0 on every call and set to 1 only for a raw "order" of LTR in any
    // letter case, so removing that style reverts it.
    layoutHelper.setLayoutOrder(0);

    ComponentStyle style = this.getStyle();

    SectionStyleUtil.applyCommonStyle(style, this.getLayout(), layoutHelper);

    if (style != null) {
      int columns = style.columnCount();
      if (columns > 0) {
        layoutHelper.setLane(columns);
      }

      int verticalGap = style.verticalGap();
      if (verticalGap > 0) {
        layoutHelper.setVGap(verticalGap);
      }

      int horizontalGap = style.horizontalGap();
      if (horizontalGap > 0) {
        layoutHelper.setHGap(horizontalGap);
      }

      // The raw value must be a String, or this cast throws.
      String order = style.allRawStyles() == null ? null : (String) style.allRawStyles().get("order");
      if ("LTR".equalsIgnoreCase(order)) {
        layoutHelper.setLayoutOrder(1);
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

  /**
   * Unlike the simple grid there are no weights: columns are equal, and every child gets the first
   * view child's measured params.
   */
  private void initLayoutParam() {
    if (mChildren == null || mChildren.isEmpty()) {
      return;
    }

    ComponentLayout layout = this.getLayout();
    ComponentStyle style = this.getStyle();

    int columns = 1;
    if (style != null && style.columnCount() > 0) {
      columns = style.columnCount();
    }

    int hGap = 0;
    if (style != null && style.horizontalGap() > 0) {
      hGap = style.horizontalGap();
    }

    int containerWidth = ScreenUtils.getInstance().getScreenWidth();
    int paddingLeft, paddingRight, marginLeft, marginRight;
    paddingLeft = paddingRight = marginLeft = marginRight = 0;

    if (layout != null) {
      paddingLeft = layout.paddingLeft();
      paddingRight = layout.paddingRight();
      marginLeft = layout.marginLeft();
      marginRight = layout.marginRight();
    }

    // Example: screen 1080, 2 columns, gap 10, padding 12+12, no margins gives (1080 - 24 - 10) /
    // 2 = 523 px. Integer division drops any remainder.
    int width = (containerWidth - marginLeft - marginRight - paddingLeft - paddingRight - (columns - 1) * hGap) / columns;

    IComponent firstChild = null;

    if (getChildren() != null && !getChildren().isEmpty()) {
      firstChild = getChildren().get(0);
    }

    IViewComponent targetChild = null;

    if (firstChild instanceof BaseSectionModelContainer) {
      List<IViewComponent> flattenedViewChildren = ((BaseSectionModelContainer) firstChild).getFlattenedViewChildren();

      if (flattenedViewChildren != null && !flattenedViewChildren.isEmpty()) {
        targetChild = flattenedViewChildren.get(0);
      }
    } else if (firstChild instanceof IViewComponent) {
      targetChild = (IViewComponent) firstChild;
    }

    // With no view child to measure, every child keeps the params it had.
    if (targetChild == null) {
      return;
    }

    ComponentLayoutParams layoutParams = targetChild.getFitLayoutParams(width);

    if (layoutParams != null) {
      for (IComponent child : mChildren) {
        if (child == null) {
          continue;
        }

        // Non-view children get these params too.
        child.setComponentLayoutParams(layoutParams);
      }
    }
  }

  @Override
  public void notifyUpdate() {
    // logAfter runs in finally, so it still fires if update throws.
    JoinPoint joinPoint = Factory.makeJP(notifyUpdateJoinPoint, this, this);
    try {
      ComponentAspect.aspectOf().logBefore(joinPoint);
      update();
      // The section is marked valid only after update returns normally.
      setIsInvalidated(false);
    } finally {
      ComponentAspect.aspectOf().logAfter(joinPoint);
    }
  }

  @Override
  public void update() {
    // Replaces the base update rather than calling it. Children are initialized before
    // initLayoutParam measures them, and params are set before updateAllChildren runs.
    mHelper.setSkipCreateChildrenView(true);
    mHelper.initChildren();
    initLayoutParam();
    mHelper.updateAllChildren();
  }

  /**
   * Built once in the static block and reused by every notifyUpdate call.
   */
  private static final JoinPoint.StaticPart notifyUpdateJoinPoint;

  static {
    Factory factory = new Factory("StaggeredGridLayoutSection.java", StaggeredGridLayoutSection.class);
    notifyUpdateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "notifyUpdate", "com.brivazo.componentizationframework.core.vlayout.StaggeredGridLayoutSection", "", "", "", "void"), 147);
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
    return -1;
  }
}
