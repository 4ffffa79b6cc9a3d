/*
 * Shows a container's children as one horizontally scrolling cell, backed by a RecyclerView with a
 * horizontal GridLayoutManager of rowCount rows. onBindView builds the layout manager and the
 * scroll and lifecycle listeners, and attaches the adapter. update either initialises the children
 * through mHelper or uses the ones injected by setChildren, sizes the list from them, and lays
 * them out. Lifecycle and scroll callbacks reach the listeners and the visible child holders only
 * after onBindView has run. applyStyleAndLayout applies margins, size and background, but keeps
 * the view's existing padding.
 */
package com.brivazo.componentizationframework.core.vlayout;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IScrollListener;
import com.brivazo.componentizationframework.core.recycler.RecyclerViewLifecycleListener;
import com.brivazo.componentizationframework.core.recycler.RecyclerViewScrollIOListener;
import com.brivazo.componentizationframework.core.recycler.RenderableRecyclerContainer;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.ComponentLayoutHelper;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.core.tools.StyleUtil;

import java.util.List;

/**
 * 一个将部分Component容器列表(ListContainer)作为某个Cell来合并显示的Component基类(ListContainerLayoutWrapper)
 * 它的子元素水平排列成行,并没有分隔符
 * It is the section of Component Container which will be displayed as a cell
 */
abstract public class BaseHorizontalScrollContainer extends RenderableRecyclerContainer<JsonElement, RecyclerView> {
    private static final String LOG_TAG = "BaseHSContainer";
    private GridLayoutManager mLayoutManager = null;

    private RecyclerViewScrollIOListener mScrollIOListener = null;
    private RecyclerViewLifecycleListener mLifeCycleListener = null;

    /**
     * Row count of the grid; it keeps its last value when a later bind has no style.
     */
    private int mRowCount = 1;

    /**
     * While set, update uses the children injected by setChildren instead of rebuilding them and
     * skips resizing; only clearSetChildrenFlag clears it.
     */
    private boolean mIsSetChildren = false;

    public BaseHorizontalScrollContainer(ComponentContext context) {
        super(context);
        mViewType = RecyclerView.class;
    }

    @Override
    protected void onBindView() {
        ComponentStyle style = getStyle();
        if (style != null) {
            mRowCount = style.rowCount();
        }
        // Counts below 1 are clamped so the GridLayoutManager always gets a span count of at least
        // 1. With HORIZONTAL orientation, that span count is the number of rows.
        if (mRowCount < 1) {
            mRowCount = 1;
        }
        ComponentLayout componentLayout = getLayout();
        int paddingTop = (componentLayout == null) ? 0 : componentLayout.paddingTop();
        int paddingBottom = (componentLayout == null) ? 0 : componentLayout.paddingBottom();

        // Left and right padding are forced to 0; only top and bottom padding come from the
        // layout.
        mView.setPadding(0, paddingTop, 0, paddingBottom);
        mLayoutManager = new GridLayoutManager(getContext().getContext(), mRowCount, GridLayoutManager.HORIZONTAL, false);
        mScrollIOListener = new RecyclerViewScrollIOListener(mLayoutManager);
        // Until this line runs, mLifeCycleListener is null and the lifecycle overrides below
        // forward nothing.
        mLifeCycleListener = new RecyclerViewLifecycleListener(mView, mLayoutManager);

        mView.setLayoutManager(mLayoutManager);
        mView.setAdapter(mAdapter);
        mView.addOnScrollListener(mScrollIOListener);

        setIsInvalidated(true);
    }

    @Override
    public void update() {
        if (!mIsSetChildren) {
            // Children are initialised and updated without creating their own views. Their
            // flattened list, together with the style and layout, then decides the component's
            // width and height.
            mHelper.setSkipCreateChildrenView(true);
            mHelper.initChildren();
            mHelper.updateAllChildren();
            ComponentLayoutParams layoutParams = ComponentLayoutHelper.initHorizontalItemLayoutParam(mHelper.getFlattenedViewChildren(), getStyle(), getLayout());
            if (mView != null && layoutParams != null) {
                // The size is stored for applyStyleAndLayout and also put directly on the
                // RecyclerView. A new params object is made only when the view has none, and its
                // width and height are overwritten either way.
                setComponentLayoutParams(layoutParams);
                ViewGroup.LayoutParams lp =  mView.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.width = layoutParams.getComponentWidth();
                lp.height = layoutParams.getComponentHeight();
                mView.setLayoutParams(lp);
            }
        }

        // This runs on every update, including when the injected-children path skipped the block
        // above.
        ContainerIndexUtil.setIndex(this);
        layoutChildrenViews();
    }

    @Override
    @AspectBaseComponent
    public void notifyUpdate() {
        update();

        // clear invalidate flag
        setIsInvalidated(false);
    }

    public void setChildren(List<IComponent> children) {
        // A null or empty list clears the children; otherwise the given contents replace them.
        if (children == null || children.isEmpty()) {
            this.mChildren.clear();
        } else {
            this.mChildren.clear();
            this.mChildren.addAll(children);
        }
        mIsSetChildren = true;
    }

    public void clearSetChildrenFlag() {
        mIsSetChildren = false;
    }

    @Override
    public void onScrollIn() {
        super.onScrollIn();

        // call sub cell's onScrollIn
        if (mView != null && mLayoutManager != null && mLayoutManager.getChildCount() != 0) {
            int first = mLayoutManager.findFirstVisibleItemPosition();
            int last = mLayoutManager.findLastVisibleItemPosition();
            while (first <= last) {
                RecyclerView.ViewHolder holder = mView.findViewHolderForAdapterPosition(first);
                if (holder != null && holder instanceof IScrollListener) {
                    ((IScrollListener) holder).onScrollIn();
                    Logger.d(LOG_TAG, "HorizontalScrollContainer#onScrollIn, sub["+ first +"] scrollIn.");
                }
                first++;
            }
        }
    }

    @Override
    public void onScrollOut() {
        super.onScrollOut();

        // call sub cell's onScrollOut
        if (mView != null && mLayoutManager != null && mLayoutManager.getChildCount() != 0) {
            int first = mLayoutManager.findFirstVisibleItemPosition();
            int last = mLayoutManager.findLastVisibleItemPosition();
            while (first <= last) {
                RecyclerView.ViewHolder holder = mView.findViewHolderForAdapterPosition(first);
                if (holder != null && holder instanceof IScrollListener) {
                    ((IScrollListener) holder).onScrollOut();
                    Logger.d(LOG_TAG, "HorizontalScrollContainer#onScrollOut, sub["+ first +"] scrollOut.");
                }
                first++;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (mLifeCycleListener != null) {
            mLifeCycleListener.onCreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mLifeCycleListener != null) {
            mLifeCycleListener.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mLifeCycleListener != null) {
            mLifeCycleListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mLifeCycleListener != null) {
            mLifeCycleListener.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mLifeCycleListener != null) {
            mLifeCycleListener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mLifeCycleListener != null) {
            mLifeCycleListener.onDestroy();
        }
    }

    @Override
    public void applyStyleAndLayout(ComponentStyle componentStyle, ComponentLayout componentLayout, View view) {
        // Padding to 0
        componentLayout = (componentLayout == null) ? null : componentLayout.newBuilder().paddingLeft(0).paddingTop(0).paddingRight(0).paddingBottom(0).build();
        StyleUtil.applyStyleAndLayout(componentStyle, componentLayout, view);

        // The size computed in update overrides the MATCH_PARENT by WRAP_CONTENT params that
        // StyleUtil may have installed; without that size, StyleUtil's sizing stays.
        ComponentLayoutParams layoutParams = getComponentLayoutParams();
        if (layoutParams != null && view != null) {
            ViewGroup.LayoutParams lp =  view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = layoutParams.getComponentWidth();
            lp.height = layoutParams.getComponentHeight();
            view.setLayoutParams(lp);
        }
        if (componentStyle != null) {
            if (componentStyle.backgroundColor() != 0) {
                view.setBackgroundColor(componentStyle.backgroundColor());
            }
        }
    }
}
