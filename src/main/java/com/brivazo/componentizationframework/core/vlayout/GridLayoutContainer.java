/*
 * Lays out child components in an Android GridLayout, placing each child's view in the cell given
 * by a parsed span style. It also tracks which children are on screen so that scroll and lifecycle
 * events reach only those. applyStyleAndLayout fills the column, row, gap and span fields that
 * update and layoutChildrenViews read when they rebuild the grid. Visibility is measured against
 * the physical screen, and positions are GridLayout child indices that getComponentAt maps back to
 * components by view identity. mVisibleComponentArray and the first and last positions hold the
 * last range seen, so onScroll fires onScrollIn and onScrollOut only for the difference.
 */
package com.brivazo.componentizationframework.core.vlayout;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridLayout;

import com.ixronex.utils.ScreenUtils;
import com.brivazo.componentizationframework.core.component.BaseViewContainer;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.data.GridStyle;
import com.brivazo.componentizationframework.core.data.SpanStyle;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.ILifeCycle;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.ComponentLayoutHelper;
import com.brivazo.componentizationframework.core.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class GridLayoutContainer extends BaseViewContainer<GridLayout> {

    private static final String LOG_TAG = "ScrollIO_Grid";
    private int mColumnCount = 0;
    private int mRowCount = 0;
    private int mVerticalGap = 0;
    private int mHorizontalGap = 0;
    private List<SpanStyle> mSpanStyles;
    /**
     * These are index ranges in GridLayout child order, as last recorded by onScroll or
     * onHorizontalScroll. A value of -1 means no range is recorded, which is the state after
     * construction and after reset.
     */
    private int mFirstVisibleItemPosition = -1;
    private int mLastVisibleItemPosition = -1;
    /**
     * When true, applyStyleAndLayout also applies the layout padding and the style background to
     * the grid view itself.
     */
    private boolean setStyleSelf = false;
    //  保存当前可见 Component 数组
    private final SparseArray<IComponent> mVisibleComponentArray = new SparseArray<IComponent>();

    public GridLayoutContainer(ComponentContext componentContext) {
        super(componentContext);
    }

    /**
     * Replaces the contents of mChildren with the given references, and null or empty input just
     * clears it. Nothing is laid out again until update runs.
     */
    public void setChildren(List<IComponent> children) {
        if (children == null || children.isEmpty()) {
            mChildren.clear();
        } else {
            mChildren.clear();
            mChildren.addAll(children);
        }
    }

    public void setSetStyleSelf(boolean setStyleSelf) {
        this.setStyleSelf = setStyleSelf;
    }

    @Override
    public void applyStyleAndLayout(ComponentStyle style, ComponentLayout layout, View view) {
        // A null style returns early and leaves the counts, gaps and span styles from the previous
        // call in place.
        if (style == null) {
            return;
        }
        mVerticalGap = style.verticalGap();
        mHorizontalGap = style.horizontalGap();

        final GridStyle gridStyle = style.gridStyle();
        // Without a grid style the previous column and row counts remain, and they are still used
        // to parse the span styles.
        if (gridStyle != null) {
            mColumnCount = gridStyle.col;
            mRowCount = gridStyle.row;
        }
        // The span style at list index i is paired with child i in layoutChildrenViews.
        mSpanStyles = ComponentLayoutHelper.parseSpanStyle(mColumnCount, mRowCount,
                style.spanStyles());
        if (view != null && setStyleSelf && layout != null) {
            view.setPadding(layout.paddingLeft(), layout.paddingTop(), layout.paddingRight(),
                    layout.paddingBottom());
        }
        // A zero background color is skipped, so it never overwrites a background the view already
        // has.
        if (view != null && setStyleSelf && style != null && style.backgroundColor() != 0) {
            view.setBackgroundColor(style.backgroundColor());
        }
    }

    @Override
    public void setStyle(ComponentStyle style) {
        super.setStyle(style);
    }

    @Override
    public void update() {
        // update needs a displayable state and an attached view. initView then clears the grid, so
        // every update re-adds each child view from scratch.
        if (!isValidToDisplay() || mView == null) {
            return;
        }
        initView();
        layoutChildrenViews();
    }

    @Override
    protected void layoutChildrenViews() {
        int childCount = mChildren == null ? 0 : mChildren.size();
        int spanSize = mSpanStyles == null ? 0 : mSpanStyles.size();
        // Row and column counts are read again from the current style here, not from mRowCount and
        // mColumnCount.
        final int rowCount = getStyle() != null && getStyle().gridStyle() != null ?
                getStyle().gridStyle().row : 0;
        final int colCount = getStyle() != null && getStyle().gridStyle() != null ?
                getStyle().gridStyle().col : 0;
        byte[][] gridPoint = new byte[rowCount][colCount];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                gridPoint[i][j] = 0;
            }
        }
        // Only the first min(children, span styles) children are placed. For example, five
        // children with three span styles lay out children 0 to 2 and leave 3 and 4 out of the
        // grid.
        int minNum = Math.min(childCount, spanSize);
        if (minNum <= 0) {
            return;
        }
        for (int index = 0; index < minNum; index++) {
            IComponent iComponent = mChildren.get(index);
            if (iComponent instanceof IViewComponent) {
                ComponentLayoutParams layoutParams = iComponent.getComponentLayoutParams();
                View view = ((IViewComponent) iComponent).getView();
                if (view != null) {
                    SpanStyle style = mSpanStyles.get(index);
                    if (style != null) {
                        final GridLayout.Spec rs = GridLayout.spec(style.row, style.rowSpan);
                        final GridLayout.Spec cs = GridLayout.spec(style.col, style.colSpan);
                        GridLayout.LayoutParams glp = new GridLayout.LayoutParams(rs, cs);
                        // A zero width or height in the component's layout params means wrap
                        // content, and any other value is used as given.
                        int width = (layoutParams != null && layoutParams.getComponentWidth() != 0)
                                ? layoutParams.getComponentWidth()
                                : GridLayout.LayoutParams.WRAP_CONTENT;
                        glp.width = width;
                        int height = (layoutParams != null && layoutParams.getComponentHeight() != 0)
                                ? layoutParams.getComponentHeight()
                                : GridLayout.LayoutParams.WRAP_CONTENT;
                        glp.height = height;
                        // Gaps go only on the left and top of cells outside the first column or
                        // row, so they fall between cells. A child at column 2, row 0 gets a left
                        // margin of mHorizontalGap and a top margin of 0.
                        int leftMargin = (style.col == 0 ? 0 : mHorizontalGap);
                        int topMargin = (style.row == 0 ? 0 : mVerticalGap);
                        glp.setMargins(leftMargin, topMargin, 0, 0);
                        view.setLayoutParams(glp);
                        // Detach from any previous parent before adding to the grid
                        if (view.getParent() != null) {
                            ViewParent parent = view.getParent();
                            if (parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(view);
                                mView.addView(view);
                            }
                        } else {
                            mView.addView(view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clearing all views first means layoutChildrenViews starts from an empty grid. Orientation
     * and counts come from the fields that applyStyleAndLayout set.
     */
    private void initView() {
        mView.removeAllViews();
        mView.setOrientation(GridLayout.HORIZONTAL);
        mView.setColumnCount(mColumnCount);
        mView.setRowCount(mRowCount);
    }

    /**
     * Returns the GridLayout child index of the first child overlapping the screen, or -1.
     * getComponentAt maps this index onto mChildren by matching the child view.
     */
    public int findFirstVisibleItemPosition() {
        ViewGroup vg = mView;
        if (vg == null) {
            return -1;
        }

        View child = findOneVisibleChild(vg, 0, vg.getChildCount());
        return child != null ? getPosition(vg, child) : -1;
    }

    /**
     * Scans children from last to first and returns the index of the last one on screen, or -1.
     * With no children, the loop from -1 to -1 does not run.
     */
    public int findLastVisibleItemPosition() {
        ViewGroup vg = mView;
        if (vg == null) {
            return -1;
        }
        View child = findOneVisibleChild(vg, vg.getChildCount() - 1, -1);
        return child != null ? getPosition(vg, child) : -1;
    }


    /**
     * Walks child indices from fromIndex toward toIndex (exclusive), stepping by +1 or -1
     * depending on which bound is larger. It returns the first child whose screen rectangle
     * overlaps the area between the status bar and the screen bottom and between x 0 and the
     * screen width.
     */
    private View findOneVisibleChild(ViewGroup group, int fromIndex, int toIndex) {
        if (group == null) {
            return null;
        }
        int next = toIndex > fromIndex ? 1 : -1;
        int statusBarHeight = ScreenUtils.getInstance().getStatusBarHeight();
        int sh = ScreenUtils.getInstance().getScreenHeight();
        int sw = ScreenUtils.getInstance().getScreenWidth();
        for (int i = fromIndex; i != toIndex; i += next) {
            View child = group.getChildAt(i);

            int[] location = new int[2];
            child.getLocationOnScreen(location);
            int top = location[1];
            // Bottom and right are the child's laid-out size added to its screen position. For
            // example, a child at screen y -50 with height 40 has bottom -10, which is above the
            // status bar height, so it is skipped.
            int bottom = location[1] + (child.getBottom() - child.getTop());
            int left = location[0];
            int right = location[0] + (child.getRight() - child.getLeft());
            if (top > sh || bottom < statusBarHeight || left > sw || right < 0) {
                continue;
            }
            return child;
        }
        return null;
    }

    /**
     * Finds the child's index by identity scan, or returns -1 if it is not in the group.
     */
    private int getPosition(ViewGroup group, View child) {
        if (group == null) {
            return -1;
        }
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (child == group.getChildAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks the position against the GridLayout's child count, then scans mChildren for the
     * component whose view is that exact child. Returns null when no component owns it.
     */
    private IComponent getComponentAt(int position) {
        if (mChildren == null || mChildren.isEmpty() || mView == null || position < 0
                || position >= mView.getChildCount()) {
            return null;
        }
        View child = mView.getChildAt(position);
        for (IComponent component : mChildren) {
            if (component instanceof IViewComponent
                    && ((IViewComponent) component).getView() == child) {
                return component;
            }
        }
        return null;
    }

    private void reset() {
        if (mVisibleComponentArray != null) {
            mVisibleComponentArray.clear();
        }
        mFirstVisibleItemPosition = -1;
        mLastVisibleItemPosition = -1;
    }

    @Override
    public void onScrollIn() {
        super.onScrollIn();
        // While mFirstVisibleItemPosition is -1, this value makes the next onScroll treat every
        // visible child as newly shown. Its scroll-in loop starts at the first visible index, and
        // the other three loops run zero times.
        mLastVisibleItemPosition = findFirstVisibleItemPosition() - 1;
        Logger.d(LOG_TAG, "onScrollIn");
    }

    @Override
    public void onScrollOut() {
        super.onScrollOut();
        // Only a recorded range is scrolled out. Each recorded component is removed from the array
        // before its onScrollOut, and reset then clears the rest.
        if (mFirstVisibleItemPosition >= 0 && mLastVisibleItemPosition >= 0
                && mVisibleComponentArray != null) {
            for (int i = mFirstVisibleItemPosition; i <= mLastVisibleItemPosition; i++) {
                IComponent component = mVisibleComponentArray.get(i);
                if (component != null) {
                    mVisibleComponentArray.delete(i);
                    component.onScrollOut();
                    Logger.d(LOG_TAG, "onScrollOut , " + i + " scrollOut.");
                }
            }
        }
        reset();
        Logger.d(LOG_TAG, "onScrollOut");
    }

    /**
     * Unlike onScroll, every call sends onScrollIn again to each visible child and does not record
     * it in mVisibleComponentArray. It then stores the range and forwards dx to each visible
     * child's onScroll.
     */
    public void onHorizontalScroll(int dx) {
        int firstVisiblePosition = findFirstVisibleItemPosition();
        int lastVisiblePosition = findLastVisibleItemPosition();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            IComponent iComponent = getComponentAt(i);
            if (iComponent != null) {
                iComponent.onScrollIn();
                Logger.d(LOG_TAG, "scroll horizontal, " + dx + " scrollIn.");
            }
        }
        mFirstVisibleItemPosition = firstVisiblePosition;
        mLastVisibleItemPosition = lastVisiblePosition;
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            IComponent component = getComponentAt(i);
            if (component != null) {
                component.onScroll(dx);
            }
        }
    }

    @Override
    public void onScroll(int dy) {
        super.onScroll(dy);
        // The four loops below compare the old and new ranges. For example, with old 2..5 and new
        // 3..7, the first loop scrolls out 2, the second scrolls in 6 and 7, and the third and
        // fourth run zero times. Scroll-out reads the array, so only components that were scrolled
        // in get notified.
        int firstVisiblePosition = findFirstVisibleItemPosition();
        int lastVisiblePosition = findLastVisibleItemPosition();
        //  需要对不可见的 onScrollIn/onScrollOut 做同步
        if (firstVisiblePosition != mFirstVisibleItemPosition ||
                lastVisiblePosition != mLastVisibleItemPosition) {
            // top edge moved down or bottom edge moved down
            for (int i = mFirstVisibleItemPosition; i < firstVisiblePosition; i++) {
                IComponent component = mVisibleComponentArray.get(i);
                if (component != null) {
                    mVisibleComponentArray.delete(i);
                    component.onScrollOut();
                    Logger.d(LOG_TAG, "scroll up, " + i + " scrollOut.");
                }
            }
            for (int i = mLastVisibleItemPosition + 1; i <= lastVisiblePosition; i++) {
                IComponent iComponent = getComponentAt(i);
                if (iComponent != null) {
                    mVisibleComponentArray.put(i, iComponent);
                    iComponent.onScrollIn();
                    Logger.d(LOG_TAG, "scroll up, " + i + " scrollIn.");
                }
            }
            // top edge moved up or bottom edge moved up
            for (int i = firstVisiblePosition; i < mFirstVisibleItemPosition; i++) {
                IComponent iComponent = getComponentAt(i);
                if (iComponent != null) {
                    mVisibleComponentArray.put(i, iComponent);
                    iComponent.onScrollIn();
                    Logger.d(LOG_TAG, "scroll down, " + i + " scrollIn.");
                }
            }
            for (int i = lastVisiblePosition + 1; i <= mLastVisibleItemPosition; i++) {
                IComponent component = mVisibleComponentArray.get(i);
                if (component != null) {
                    mVisibleComponentArray.delete(i);
                    component.onScrollOut();
                    Logger.d(LOG_TAG, "scroll down, " + i + " scrollOut.");
                }
            }
            Logger.d(LOG_TAG, "-----------------------------------------");
            mFirstVisibleItemPosition = firstVisiblePosition;
            mLastVisibleItemPosition = lastVisiblePosition;
        }
        // Every currently visible child receives dy, whether or not the range changed.
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            IComponent iComponent = getComponentAt(i);
            if (iComponent != null) {
                iComponent.onScroll(dy);
            }
        }
    }

    @Override
    public void onCreate() {
        // Each lifecycle method below forwards the event only to children currently on screen, as
        // found by getVisibleViewHolders. Off-screen children receive nothing.
        List<ILifeCycle> lifeCycleList = getVisibleViewHolders();
        if (lifeCycleList == null || lifeCycleList.isEmpty()) {
            return;
        }
        for (ILifeCycle lifeCycle : lifeCycleList) {
            if (lifeCycle != null) {
                lifeCycle.onCreate();
            }
        }
    }

    @Override
    public void onStart() {
        List<ILifeCycle> lifeCycleList = getVisibleViewHolders();
        if (lifeCycleList == null || lifeCycleList.isEmpty()) {
            return;
        }
        for (ILifeCycle lifeCycle : lifeCycleList) {
            if (lifeCycle != null) {
                lifeCycle.onStart();
            }
        }
    }

    @Override
    public void onResume() {
        List<ILifeCycle> lifeCycleList = getVisibleViewHolders();
        if (lifeCycleList == null || lifeCycleList.isEmpty()) {
            return;
        }
        for (ILifeCycle lifeCycle : lifeCycleList) {
            if (lifeCycle != null) {
                lifeCycle.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        List<ILifeCycle> lifeCycleList = getVisibleViewHolders();
        if (lifeCycleList == null || lifeCycleList.isEmpty()) {
            return;
        }
        for (ILifeCycle lifeCycle : lifeCycleList) {
            if (lifeCycle != null) {
                lifeCycle.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        List<ILifeCycle> lifeCycleList = getVisibleViewHolders();
        if (lifeCycleList == null || lifeCycleList.isEmpty()) {
            return;
        }
        for (ILifeCycle lifeCycle : lifeCycleList) {
            if (lifeCycle != null) {
                lifeCycle.onStop();
            }

        }
    }

    @Override
    public void onDestroy() {
        List<ILifeCycle> lifeCycleList = getVisibleViewHolders();
        if (lifeCycleList == null || lifeCycleList.isEmpty()) {
            return;
        }
        for (ILifeCycle lifeCycle : lifeCycleList) {
            if (lifeCycle != null) {
                lifeCycle.onDestroy();
            }
        }
    }

    /**
     * Returns null when there is no view or no child view. Otherwise it returns a list, which is
     * empty when nothing is on screen: both positions are -1 and getComponentAt(-1) returns null.
     */
    private List<ILifeCycle> getVisibleViewHolders() {
        ViewGroup vg = mView;
        if (vg == null || vg.getChildCount() == 0) {
            return null;
        }
        int firstVisiblePosition = findFirstVisibleItemPosition();
        int lastVisiblePosition = findLastVisibleItemPosition();
        List<ILifeCycle> lifeCycleList = new ArrayList<ILifeCycle>();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            IComponent iComponent = getComponentAt(i);
            if (iComponent != null) {
                lifeCycleList.add(iComponent);
            }
        }
        return lifeCycleList;
    }
}
