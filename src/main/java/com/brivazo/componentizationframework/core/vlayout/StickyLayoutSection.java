/*
 * Wraps one vlayout StickyLayoutHelper for a section of at most one child, which sticks to the
 * start of the list. Each getLayoutHelper call applies common style and writes the sticky offset:
 * an offset read once from the style and cached, plus an additional offset set by callers.
 * isStickyNow reports the helper's current state. update lays out the single child through
 * ComponentLayoutHelper after the base update.
 */
package com.brivazo.componentizationframework.core.vlayout;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.Range;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.ixronex.utils.AppGlobals;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.interfaces.ILayoutSection;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.ComponentLayoutHelper;
import com.brivazo.componentizationframework.core.tools.NumberUtil;

/**
 * One section may contains only one children
 * offset {@link StickyLayoutSection#getOriginalOffset()}
 * and {@link StickyLayoutSection#getAdditionalOffset()}
 */
public abstract class StickyLayoutSection extends BaseSectionModelContainer implements ILayoutSection {

    private final StickyLayoutHelper mLayoutHelper;
    private SubAdapter mSubAdapter;
    private int mAdditionalOffset = 0;
    /**
     * Filled lazily by getOriginalOffset and never refreshed, so later style changes don't move
     * the sticky offset.
     */
    private Integer mOriginalOffset = null;

    public StickyLayoutSection(ComponentContext context) {
        super(context);
        mLayoutHelper = new StickyLayoutHelper();
    }

    /**
     * get the additional offset
     * default = 0
     */
    public int getAdditionalOffset() {
        return mAdditionalOffset;
    }

    /**
     * set the additional offset
     * it will be added to the value get from the style
     * invoke {@link StickyLayoutSection#setOffsetToLayoutHelper} after this action
     * will take effect immediately
     *
     * @param offset offset
     */
    public void setAdditionalOffset(int offset) {
        this.mAdditionalOffset = offset;
    }

    /**
     * get the offset from the style
     */
    public int getOriginalOffset() {
        if (mOriginalOffset == null) {
            mOriginalOffset = getOriginalOffsetFromStyle(this.getStyle());
        }
        return mOriginalOffset;
    }

    public void setOffsetToLayoutHelper() {
        if (mLayoutHelper != null) {
            // Example: an original offset of 0 and an additional offset of 120 give 120. Callers
            // run this after setAdditionalOffset for the change to apply before the next
            // getLayoutHelper.
            mLayoutHelper.setOffset(this.getOriginalOffset() + this.getAdditionalOffset());
        }
    }

    @Override
    public LayoutHelper getLayoutHelper() {
        StickyLayoutHelper layoutHelper = mLayoutHelper;
        // Forced on every call, so the child always sticks at the start and never at the end.
        layoutHelper.setStickyStart(true);
        SectionStyleUtil.applyCommonStyle(this.getStyle(), this.getLayout(), layoutHelper);

        setOffsetToLayoutHelper();
        return layoutHelper;
    }

    private int getOriginalOffsetFromStyle(ComponentStyle style) {
        int offset = 0;
        if (style != null) {
            offset = style.offset();
            // Same rule as the scroll-fix section: a non-zero aOffset, given in dp, replaces
            // style.offset(). For example, "8" becomes 8 dp in pixels, while a value that converts
            // to 0 keeps style.offset().
            if (style.allRawStyles() != null && style.allRawStyles().get("aOffset") != null) {
                // The raw value must be a String, or this cast throws.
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

    public boolean isStickyNow() {
        // Returns false when there is no helper instead of throwing.
        return mLayoutHelper != null && mLayoutHelper.isStickyNow();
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
