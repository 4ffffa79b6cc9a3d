/*
 * Adds pull-to-refresh, scroll reports and cell-change refreshes to the scroll view. RecyclerProxy
 * turns node ops into scroll offsets, pull flags and refreshes. onTouchEvent watches a vertical
 * drag that starts at the top; when it is released far enough down, it sets refreshing and posts
 * "pullrefresh". refreshing stays true, blocking further pulls, until the close-refresh action
 * clears it. Cell changes either refresh at once or wait, marked, for the next data-changed
 * action.
 */
package com.brivazo.xcore.ui.nodeimpl.recycler;

import android.content.Context;
import android.view.MotionEvent;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.CSSListViewNode;
import com.brivazo.xcore.ui.cssnode.CSSRecyclerNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.scrollview.ScrollViewNodeImpl;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * The view of a listview: its cells scroll along its direction, and, once pull refresh is on, a
 * pull past the top sends "pullrefresh" until the page closes it. With recover position on, it
 * keeps its offset when the cells change.
 */
public class PRRecyclerViewNodeImpl extends ScrollViewNodeImpl {
    /**
     * Set from the enable-pull-refresh attribute; while false, touches are never checked for a
     * pull.
     */
    boolean pullEnabled;
    /**
     * True from a triggered pull until LIST_VIEW_CLOSE_REFRESH; while true, no further pullrefresh
     * is sent.
     */
    boolean refreshing;
    /**
     * Y of the ACTION_DOWN that began a possible pull, or -1 when none is being tracked.
     */
    private float pullStart = -1;
    private final int pullDistance;

    public PRRecyclerViewNodeImpl(Context context, INodeImplProxy presenter) {
        super(context, presenter);
        // 64 dp in pixels is the drag needed to trigger a refresh; at density 2.0 that is 128 px.
        pullDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        return new RecyclerProxy<PRRecyclerViewNodeImpl>(context, node) {
            @Override
            protected PRRecyclerViewNodeImpl createView(CoreContext coreContext) {
                return new PRRecyclerViewNodeImpl(coreContext.getContext(), this);
            }
        };
    }

    @Override
    protected void reportScroll(int left, int top) {
        // The event takes the vertical offset first and the horizontal one second.
        RecyclerViewEvent event = new RecyclerViewEvent("scroll", top, left);
        // The scroll values are stored as the node's arguments before the event is posted.
        mPresenter.updateArgs("scroll", event);
        mPresenter.postEvent("scroll", event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only an enabled vertical list that is not already refreshing and sits at the very top
        // tracks pulls. A DOWN anywhere else leaves pullStart at -1, so its UP cannot trigger.
        if (pullEnabled && !refreshing && !isHorizontal() && getScrollY() == 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                pullStart = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullStart >= 0
                    && ev.getY() - pullStart > pullDistance) {
                refreshing = true;
                mPresenter.postEvent("pullrefresh", new JSEvent("pullrefresh"));
            }
        }
        // The reset sits outside the pull test so a gesture that ended elsewhere never carries its
        // start into the next one.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pullStart = -1;
        }
        // The event always reaches the scroll view, so a pull still scrolls and is not consumed
        // here.
        return super.onTouchEvent(ev);
    }

    /**
     * Binds a list node: scroll, refresh and cell-change ops from the node.
     */
    public static class RecyclerProxy<T extends PRRecyclerViewNodeImpl> extends ScrollProxy<T>
            implements IRecyclerContainerNodeImpl {
        /**
         * Set by markChildrenChanged and cleared by every refresh.
         */
        private boolean childrenChanged;
        /**
         * From the recover-position attribute; when true, a refresh keeps the current offset,
         * clamped to the current maximum.
         */
        private boolean recoverPosition;

        public RecyclerProxy(CoreContext context, ShadowNode node) {
            super(context, node);
        }

        @Override
        public void doAction(Operator operator, Object... args) {
            super.doAction(operator, args);
            if (operator == CSSRecyclerNode.OperatorType.SCROLL_TOP || operator == CSSRecyclerNode.OperatorType.SCROLL_LEFT) {
                // args[0] must be an Integer offset; the same call serves both axes.
                mViewImpl.scrollToOffset((Integer) args[0], false);
            } else if (operator == CSSRecyclerNode.OperatorType.SMOOTH_SCROLL_TOP
                    || operator == CSSRecyclerNode.OperatorType.SMOOTH_SCROLL_LEFT) {
                mViewImpl.scrollToOffset((Integer) args[0], true);
            } else if (operator == CSSRecyclerNode.OperatorType.DATA_CHANGED && childrenChanged) {
                notifyChildrenChanged();
            } else if (operator == CSSRecyclerNode.OperatorType.CHILDREN_CHANGE) {
                notifyChildrenChanged();
            } else if (operator == CSSListViewNode.OperatorType.LIST_VIEW_CLOSE_REFRESH) {
                mViewImpl.refreshing = false;
            }
        }

        @Override
        public void doSetAttr(Operator operator) {
            super.doSetAttr(operator);
            if (mShadowNode == null) {
                return;
            }
            if (operator == CSSListViewNode.OperatorType.LIST_VIEW_ENABLE_PULL_REFRESH) {
                // A missing attribute reads as false.
                mViewImpl.pullEnabled = mShadowNode.getAttributeOrDefault(operator, false);
            } else if (operator == CSSListViewNode.OperatorType.LIST_VIEW_RECOVER_POSITION) {
                recoverPosition = mShadowNode.getAttributeOrDefault(operator, false);
            }
        }

        @Override
        public void markChildrenChanged() {
            childrenChanged = true;
        }

        @Override
        public void notifyChildrenChanged() {
            childrenChanged = false;
            if (recoverPosition) {
                // Example: scrollY 900 with getMaxScroll 600 jumps to 600, while scrollY 300 stays
                // at 300; the jump is not animated.
                mViewImpl.scrollToOffset(Math.min(mViewImpl.isHorizontal() ? mViewImpl.getScrollX()
                        : mViewImpl.getScrollY(), mViewImpl.getMaxScroll()), false);
            }
            // Re-layout and redraw so the changed cells are measured and shown.
            mViewImpl.requestLayout();
            mViewImpl.invalidate();
        }
    }
}
