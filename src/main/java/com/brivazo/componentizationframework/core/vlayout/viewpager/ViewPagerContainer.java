/*
 * Section container that lays its flattened view children out as pages of a row-by-col grid inside
 * a ViewPager. update prepares the children, covertComponent filters and splits them into
 * fixed-size pages, the pager is sized from the first page's grid item params (or collapsed to
 * zero height when there is nothing to show), and the pages are handed to the shared adapter. The
 * container listens for page changes on whichever ViewPager it is given; when a page change
 * settles, it points the adapter at the new current item and replays the last vertical scroll
 * distance. The lifecycle and scroll callbacks defined here all go straight to the adapter.
 */
package com.brivazo.componentizationframework.core.vlayout.viewpager;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.Range;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.ILayoutSection;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.ComponentLayoutHelper;
import com.brivazo.componentizationframework.core.tools.NumberUtil;
import com.brivazo.componentizationframework.core.vlayout.BaseSectionModelContainer;
import com.brivazo.componentizationframework.core.vlayout.ContainerIndexUtil;
import com.brivazo.componentizationframework.core.vlayout.SubAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewPagerContainer extends ViewPagerBaseContainer<ViewPager> implements ViewPager.OnPageChangeListener, ILayoutSection {

    /**
     * Built by covertComponent; each inner list is fixed at row * col slots, with null in unused
     * slots.
     */
    protected List<List<IComponent>> mViewComponents;
    private SubAdapter mSubAdapter;
    /**
     * Set by onPageSelected and cleared once the scroll comes to rest.
     */
    private boolean mPageChanged;
    /**
     * Last scrollY seen by onScroll, replayed to the newly selected page.
     */
    private int mLastDistance;
    public ViewPagerContainer(final ComponentContext context) {
        super(context);
        mViewType = ViewPager.class;
        mViewComponents = new ArrayList<>(8);
    }

    @Override
    public void setView(ViewPager view) {
        // Reassigning the same view does nothing, so the listener is never added twice; otherwise
        // it moves from the old view to the new one.
        if (view != mView) {
            if (mView != null) {
                mView.removeOnPageChangeListener(this);
            }
            super.setView(view);
            if (view != null) {
                view.addOnPageChangeListener(this);
            }
        }
    }

    @Override
    public void unsetView() {
        // The listener is removed before the base class drops its view reference.
        if (mView != null) {
            mView.removeOnPageChangeListener(this);
        }
        super.unsetView();
    }

    @Override
    public LayoutHelper getLayoutHelper() {
        return mLayoutHelper;
    }

    public Range<Integer> getLayoutRange() {
        return mLayoutHelper == null ? LayoutHelper.RANGE_EMPTY : mLayoutHelper.getRange();
    }

    @Override
    public int getMaxChildrenSize() {
        return -1;
    }


    // Splits the displayable children into pages of row * col items
    private void covertComponent() {
        if (mChildren == null || mChildren.isEmpty()) {
            mViewComponents.clear();
            return;
        }

        mViewComponents.clear();

        // The "more" item is the last child when it is a displayable view component, or the first
        // flattened child of a last section container; it is looked for only when there is more
        // than one child.
        IViewComponent more = null;

        if (mChildren.size() > 1 && mChildren.get(mChildren.size() - 1) != null) {
            if (mChildren.get(mChildren.size() - 1) instanceof IViewComponent && mChildren.get(mChildren.size() - 1).isValidToDisplay()) {
                more = (IViewComponent)mChildren.get(mChildren.size() - 1);
            } else if (mChildren.get(mChildren.size() - 1) instanceof BaseSectionModelContainer){
                List<IViewComponent> list = ((BaseSectionModelContainer) mChildren.get(mChildren.size() - 1)).getFlattenedViewChildren();
                if (list != null && !list.isEmpty() && list.get(0) != null && list.get(0).isValidToDisplay()) {
                    more = list.get(0);
                }

            }
        }

        List<IViewComponent> childViews = mHelper.getFlattenedViewChildren();

        if (childViews == null || childViews.isEmpty()) {
            return;

        }


        // Null and non-displayable entries are dropped in place from the flattened list.
        Iterator<IViewComponent> iterator = childViews.iterator();
        while (iterator.hasNext()) {
            IViewComponent component = iterator.next();
            if (component == null || !component.isValidToDisplay()) {
                iterator.remove();
            }
        }

        // Without a grid style each page holds exactly one item.
        int row = 1;
        int col = 1;
        if (getStyle() != null && getStyle().gridStyle() != null) {
            row = getStyle().gridStyle().row;
            col = getStyle().gridStyle().col;
        }

        int maxCount = row * col;
        boolean pageFloor = false;
        Map<String, String> map = getStyle() == null ? null : getStyle().allRawStyles();
        // pageFloor stays false unless the raw style map has a non-empty "pageFloor" entry.
        if (map != null && !TextUtils.isEmpty(map.get("pageFloor"))) {
            pageFloor =  NumberUtil.parseBooleanSafe(map.get("pageFloor"));
        }
        // Drop the incomplete last page, ending on the "more" item if there is one
        if (pageFloor) {
            // Example: a 2x4 grid (maxCount 8) with 19 items gives index 3; with a more item the
            // list is cut to 15 and more is appended, giving 16 items that end on more; without
            // one it is cut to 16. With fewer items than maxCount, the size > index test fails,
            // the list is cut to zero, and no pages are produced.
            int index = childViews.size() % maxCount;
            if (index > 0 && more != null && childViews.size() > index) {
                childViews = childViews.subList(0, childViews.size() - index - 1);
                childViews.add(more);
            } else if (index > 0){
                childViews = childViews.subList(0, childViews.size() - index);
            }
        }


        List<IComponent> viewComponentList = null;
        // A new page starts at the first item and whenever the current page is full; for example,
        // 19 items with maxCount 8 give pages of 8, 8 and 3.
        for (int i = 0; i < childViews.size(); i++) {
            if (childViews.get(i) != null && childViews.get(i).isValidToDisplay()) {
                int count = viewComponentList == null ? 0 : viewComponentList.size();
                if (count % maxCount == 0) {
                    if (viewComponentList != null) {
                        mViewComponents.add(viewComponentList);
                    }
                    viewComponentList = new ArrayList<>(maxCount);
                }
                viewComponentList.add(childViews.get(i));
            }
        }

        if (viewComponentList != null && !viewComponentList.isEmpty()) {
            mViewComponents.add(viewComponentList);
        }

        List<List<IComponent>> pagedComponents = new ArrayList<>(mViewComponents.size());

        for (List<IComponent> list : mViewComponents) {
            if (list == null || list.size() > maxCount) {
                continue;
            }
            // Slots with no item stay null.
            IComponent[] components = new IComponent[maxCount];

            // Reorder the page's items from column order into grid positions
            for (int j = 0; j < list.size(); j++) {
                // Item j goes to row j % row and column j / row, stored row-major; with row 2 and
                // col 4, items 0, 1, 2 and 3 land in slots 0, 4, 1 and 5, so items fill each
                // column top to bottom before moving right.
                components[(j % row) * col + j / row] = list.get(j);
            }
            // The fixed-size list is backed by the array, so the null slots are kept.
            pagedComponents.add(Arrays.asList(components));
        }
        mViewComponents = pagedComponents;
    }

    @Override
    public void setSubAdapter(SubAdapter subAdapter) {
        mSubAdapter = subAdapter;
    }

    @Override
    public SubAdapter getSubAdapter() {
        return mSubAdapter;
    }

    @Override
    public void update() {
        // The children are prepared first, because covertComponent reads them through mHelper.
        super.update();
        covertComponent();
        // With no pages the pager is collapsed to zero height, and the adapter is not given new
        // data in that case.
        if (mView == null || mViewComponents.isEmpty()) {
            if (mView != null) {
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                if (layoutParams == null) {
                    // A RecyclerView.LayoutParams is created when the pager has no params yet.
                    layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.height = 0;
                mView.setLayoutParams(layoutParams);
            }
            return;
        }
        List<IComponent> list = mViewComponents.get(0);
        IComponent component = null;

        // Slot 0 always holds the first item of the page (j = 0), so it is non-null whenever the
        // first page has items.
        if (list != null && !list.isEmpty() && list.get(0) != null) {
            component = list.get(0);
        }
        if (!mViewComponents.isEmpty() && component != null) {
            // This initialises item params for the first page and uses the returned grid size for
            // the pager; because of this, the adapter's own check skips re-initialising page 0.
            ComponentLayoutParams param = ComponentLayoutHelper.initGridItemLayoutParam(mViewComponents.get(0), getStyle(), getLayout());
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.width = param.getComponentWidth();
            layoutParams.height = param.getComponentHeight();
            mView.setLayoutParams(layoutParams);
        }
        ContainerIndexUtil.setIndex(this);
        // Passing the data to the adapter makes it rebuild every live page through its
        // notifyDataSetChanged override.
        mAdapter.setData(mViewComponents, getStyle(), getLayout());

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only a flag is set here; the handling waits until the scroll settles.
        mPageChanged = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        ViewPager viewPager = mView;
        // Runs once per completed page change: the adapter's current item moves to the pager's
        // page, and the stored vertical distance is sent to that page's container through
        // onHorizontalScroll.
        if (mPageChanged && state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            mAdapter.setCurrentItem(viewPager.getCurrentItem());
            mAdapter.onHorizontalScroll(mLastDistance);
            mPageChanged = false;
        }
    }

    @Override
    public void onScrollIn() {
        mAdapter.onScrollIn();
    }

    @Override
    public void onScrollOut() {
        mAdapter.onScrollOut();
    }

    @Override
    public void onCreate() {
        mAdapter.onCreate();
    }

    @Override
    public void onStart() {
        mAdapter.onStart();
    }

    @Override
    public void onScroll(int scrollY) {
        // Stored so it can be replayed to a page selected later.
        mLastDistance = scrollY;
        mAdapter.onScroll(scrollY);
    }

    @Override
    public void onResume() {
        mAdapter.onResume();
    }

    @Override
    public void onScrollStateChanged(int state) {
        mAdapter.onScrollStateChanged(state);
    }

    @Override
    public void onPause() {
        mAdapter.onPause();
    }

    @Override
    public void onStop() {
        mAdapter.onStop();
    }

    @Override
    public void onDestroy() {
        mAdapter.onDestroy();
    }
}
