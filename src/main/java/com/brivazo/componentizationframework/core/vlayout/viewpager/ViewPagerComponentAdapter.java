/*
 * Pager adapter that shows each inner list of components as one grid page. instantiateItem creates
 * views for a page's components, wraps them in a GridLayoutContainer cached by position in
 * mSparseArray, and adds that grid view to the pager; destroyItem removes the view and evicts the
 * cache entry. setData replaces the pages and calls the overridden notifyDataSetChanged, which
 * reports every live page as POSITION_NONE so the pager rebuilds them. Lifecycle and scroll
 * callbacks go only to the container cached at mCurrentItem, which setCurrentItem updates; if no
 * container is cached there, the call is dropped.
 */
package com.brivazo.componentizationframework.core.vlayout.viewpager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.ILifeCycle;
import com.brivazo.componentizationframework.core.interfaces.IScrollListener;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.ComponentLayoutHelper;
import com.brivazo.componentizationframework.core.vlayout.GridLayoutContainer;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerComponentAdapter extends PagerAdapter implements ILifeCycle, IScrollListener{

    /**
     * Keyed by page position; instantiateItem adds entries and destroyItem deletes them.
     */
    private SparseArray<GridLayoutContainer> mSparseArray;
    private ComponentStyle mStyle;
    private ComponentLayout mLayout;
    private ComponentContext mContext;
    /**
     * Countdown read by getItemPosition; it is non-zero only while notifyDataSetChanged is
     * running.
     */
    private int mChildCount = 0;
    /**
     * Page whose container receives forwarded callbacks; it starts at page 0.
     */
    private int mCurrentItem = 0;
    /**
     * One inner list per page; its size is the page count.
     */
    protected List<List<IComponent>> mChildren;

    public ViewPagerComponentAdapter(ComponentContext context) {
        mChildren = new ArrayList<>(8);
        mContext = context;
        mSparseArray = new SparseArray<>(8);
    }

    /**
     * Copies the outer list into the adapter's own list, so the page count does not follow later
     * changes to the caller's outer list; the inner page lists themselves are shared.
     */
    public void setData(List<List<IComponent>> children, ComponentStyle componentStyle, ComponentLayout layout) {
        mStyle = componentStyle;
        mLayout = layout;
        mChildren.clear();
        mChildren.addAll(children);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mChildren.size();
    }

    /**
     * instantiateItem returns the grid view itself as the page key, so identity is the right test.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must be below getCount().
        List<IComponent>  components = mChildren.get(position);
        // An empty page gets no view and returns null; destroyItem ignores a null object.
        if (components == null || components.isEmpty()) {
            return null;
        }

        // Only the first component is checked; if it already has params, the whole page is assumed
        // to be initialised.
        if (components.get(0) != null && components.get(0).getComponentLayoutParams() == null) {
            ComponentLayoutHelper.initGridItemLayoutParam(components, mStyle, mLayout);
        }

        for (IComponent component : components) {
            if (component != null && component instanceof IViewComponent) {
                IViewComponent viewComponent = (IViewComponent)component;
                // Every instantiation gives each view component a freshly generated view before it
                // is updated.
                viewComponent.setView(viewComponent.generateView());
                viewComponent.notifyUpdate();
            }
        }
        GridLayout gridLayout;
        GridLayoutContainer gridContainer;
        // Reuse the page container for this position if one is cached
        if (mSparseArray.get(position) == null) {
            // A new container takes the adapter's stored style and layout, and is cached so that a
            // later instantiation at this position reuses it.
            gridContainer = new GridLayoutContainer(mContext);
            gridContainer.setStyle(mStyle);
            gridContainer.setLayout(mLayout);
            gridContainer.setSetStyleSelf(true);
            gridLayout = gridContainer.generateView();
            gridContainer.setView(gridLayout);
            mSparseArray.put(position, gridContainer);
        } else {
            // A cached container keeps its grid view; only its children are replaced below.
            gridContainer = mSparseArray.get(position);
            gridLayout = gridContainer.getView();
        }
        gridContainer.setChildren(components);
        gridContainer.notifyUpdate();
        // The grid view is attached to the pager and also returned as the page key.
        container.addView(gridLayout);
        return gridLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null && object instanceof View) {
            container.removeView((View) object);
            // The cache entry goes with the view, so the next instantiation at this position
            // builds a new container.
            mSparseArray.delete(position);
        }
    }

    public void setCurrentItem(int currentItem) {
        mCurrentItem = currentItem;
    }

    @Override
    public void notifyDataSetChanged() {
        // This must be set before super, because super asks getItemPosition about every live page.
        // Every call made during super returns POSITION_NONE; the counter is cleared afterwards.
        mChildCount = Integer.MAX_VALUE;
        // Example: with three pages attached, super asks getItemPosition three times, and each
        // call decrements the counter from MAX_VALUE and gets POSITION_NONE. Resetting to 0
        // afterwards makes later queries fall through to the default answer, POSITION_UNCHANGED.
        super.notifyDataSetChanged();
        mChildCount = 0;
    }

    // Forces every existing page to be recreated once after a data change
    @Override
    public int getItemPosition(Object object){
        // Outside notifyDataSetChanged the counter is 0, so pages keep their positions.
        if (mChildCount > 0){
            // The counter covers every attached page, whatever the new page count.
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void onScrollIn() {
        // Only the current page's container hears about the scroll; other cached pages do not.
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onScrollIn();
        }
    }

    @Override
    public void onScrollOut() {
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onScrollOut();
        }
    }

    @Override
    public void onCreate() {
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onCreate();
        }
    }

    @Override
    public void onStart() {
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onStart();
        }
    }

    /**
     * Called from ViewPagerContainer once a page change has settled, after the current item has
     * been updated.
     */
    public void onHorizontalScroll(int scrollX) {
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onHorizontalScroll(scrollX);
        }
    }
    @Override
    public void onScroll(int scrollY) {
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onScroll(scrollY);
        }
    }

    @Override
    public void onResume() {
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onResume();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onScrollStateChanged(state);
        }
    }

    @Override
    public void onPause() {
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onPause();
        }
    }

    @Override
    public void onStop() {
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onStop();
        }
    }

    @Override
    public void onDestroy() {
        GridLayoutContainer gridContainer = mSparseArray.get(mCurrentItem);
        if (gridContainer != null) {
            gridContainer.onDestroy();
        }
    }
}
