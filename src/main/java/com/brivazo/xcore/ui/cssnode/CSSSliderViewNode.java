/*
 * Paged slider that sizes itself to its largest child and lays its children side by side, one
 * viewport width each. A page change event delivered through execute updates mCurPage. mScrollLeft
 * is recomputed from the page both then and after each layout, so the offset follows the current
 * viewport width.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperatorType;
import com.brivazo.xcore.util.Size2D;

public class CSSSliderViewNode extends CSSBaseNode {
    public static final String  NODE_TAG = "sliderview";

    protected int mCurPage = 0;

    private static final String PAGE_CHANGE_EVENT = "change";

    public CSSSliderViewNode(NodeContext ctx, String tagName, long id) {
        super(ctx, tagName, id);
    }

    @Override
    public Size2D onMeasure(int widthSpec, int heightSpec) {
        // Children are measured with the node's own specs, and the largest width and largest
        // height win; children of 200x100 and 150x300 give 200x300 before the style fallback.
        mMeasuredSize.width = mMeasuredSize.height = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            Size2D size = getChildAt(i).measure(widthSpec, heightSpec);
            mMeasuredSize.height = Math.max(size.height, mMeasuredSize.height);
            mMeasuredSize.width = Math.max(size.width, mMeasuredSize.width);
        }

        mMeasuredSize.width = mStyle.getWidthWithFallback(mMeasuredSize.width);
        mMeasuredSize.height = mStyle.getHeightWithFallback(mMeasuredSize.height);
        return mMeasuredSize;
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        // Child lefts start at 0 and step by mOffsetWidth, ignoring the left passed in; with a
        // width of 300, three children get lefts 0, 300 and 600.
        int curLeft = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(curLeft, top, curLeft + mOffsetWidth, bottom);
            curLeft += mOffsetWidth;
        }
        updateScrollLeftWhenPageChanged();
    }

    @Override
    public void addChildAt(CSSBaseNode child, int index) {
        super.addChildAt(child, index);
    }

    @Override
    public CSSBaseNode removeChildAt(int index) {
        return super.removeChildAt(index);
    }

    @Override
    public void execute(ImplOperatorType type, Object[] args) {
        super.execute(type, args);
        switch (type) {
            case IMPL_OP_UPDATE_ARGUMENTS:
                String eventName = (String) args[0];
                Object[] arguments = (Object[]) args[1];
                updateArgument(eventName, arguments);
                break;
        }
    }

    protected void updateArgument(String eventName, Object[] args) {
        if (eventName.equals(PAGE_CHANGE_EVENT)) {
            // The first argument of the change event is the new page index.
            mCurPage = (int) args[0];
            updateScrollLeftWhenPageChanged();
        }
    }

    protected void updateScrollLeftWhenPageChanged() {
        mScrollLeft = mCurPage * mOffsetWidth;
    }
}
