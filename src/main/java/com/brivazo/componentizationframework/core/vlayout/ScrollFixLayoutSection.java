/*
 * Wraps one vlayout ScrollFixLayoutHelper for a section of at most one child, shown fixed only
 * after it has been scrolled past (SHOW_ON_LEAVE). Each getLayoutHelper call applies common style,
 * then writes the Y position as the style offset plus an additional offset set by callers. The
 * style offset is read once and cached. update lays out the single child through
 * ComponentLayoutHelper after the base update.
 */
package com.brivazo.componentizationframework.core.vlayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.Range;
import com.alibaba.android.vlayout.layout.ScrollFixLayoutHelper;
import com.ixronex.utils.AppGlobals;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.interfaces.ILayoutSection;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.ComponentLayoutHelper;
import com.brivazo.componentizationframework.core.tools.NumberUtil;

/**
 * One section may contains only one children
 * offset {@link ScrollFixLayoutSection#getOriginalOffset()}
 * and {@link ScrollFixLayoutSection#getAdditionalOffset()}
 */
public abstract class ScrollFixLayoutSection extends BaseSectionModelContainer implements ILayoutSection {

  private final ScrollFixLayoutHelper mLayoutHelper;
  private SubAdapter mSubAdapter;
  private int mAdditionalOffset = 0;
  /**
   * Stays null until getOriginalOffset first reads it. After that the cached value is kept even if
   * the style changes.
   */
  private Integer mOriginalOffset = null;

  public ScrollFixLayoutSection(ComponentContext context) {
    super(context);
    mLayoutHelper = new ScrollFixLayoutHelper(0,0,0);
  }

  /**
   * get the additional offset
   * default = 0
   *
   */
  public int getAdditionalOffset() {
    return mAdditionalOffset;
  }

  /**
   * set the additional offset
   * it will be added to the value get from the style
   * invoke {@link ScrollFixLayoutSection#setOffsetToLayoutHelper} after this action
   * will take effect immediately
   *
   * @param offset offset
   */
  public void setAdditionalOffset(int offset) {
    this.mAdditionalOffset = offset;
  }

  /**
   * get the offset from the style
   *
   */
  public int getOriginalOffset() {
    if (mOriginalOffset == null) {
      mOriginalOffset = getOriginalOffsetFromStyle(this.getStyle());
    }
    return mOriginalOffset;
  }

  public void setOffsetToLayoutHelper() {
    if (mLayoutHelper != null) {
      // Example: a style offset of 20 and an additional offset of 8 give a Y of 28.
      // setAdditionalOffset alone changes nothing until this runs.
      mLayoutHelper.setY(this.getOriginalOffset() + this.getAdditionalOffset());
    }
  }

  @Override
  public LayoutHelper getLayoutHelper() {
    ScrollFixLayoutHelper layoutHelper = mLayoutHelper;
    // The show type is forced on every call, so a value set elsewhere on the helper is
    // overwritten.
    layoutHelper.setShowType(ScrollFixLayoutHelper.SHOW_ON_LEAVE);
    SectionStyleUtil.applyCommonStyle(this.getStyle(), this.getLayout(), layoutHelper);

    setOffsetToLayoutHelper();

    return layoutHelper;
  }

  private int getOriginalOffsetFromStyle(ComponentStyle style) {
    int offset = 0;
    if (style != null) {
      offset = style.offset();
      // An aOffset raw style, given in dp, replaces style.offset() unless it converts to 0 px. For
      // example, "12" becomes 12 dp in pixels, while a value that yields 0 keeps style.offset().
      if (style.allRawStyles() != null && style.allRawStyles().get("aOffset") != null) {
        //Parse data from aOffset in data
        String aOffset = (String) style.allRawStyles().get("aOffset");
        int aOffsetParsed = NumberUtil.dpToPx(AppGlobals.getContext(), NumberUtil.parseIntegerSafe(aOffset));
        if (aOffsetParsed != 0) {
          offset = aOffsetParsed;
        }
      }
    }
    return offset;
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
  public void update() {
    super.update();
    // Child layout params are set from the style and layout after the base update has run.
    ComponentLayoutHelper.initFixSectionItemLayoutParam(mChildren, this.getStyle(), this.getLayout());
  }

  @Override
  public final int getMaxChildrenSize() {
    // Final, so subclasses cannot raise the one-child limit.
    return 1;
  }

}
