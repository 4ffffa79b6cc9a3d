/*
 * Scrolls a container along one axis, with the offset kept between 0 and getMaxScroll(), which is
 * the node's measured content size minus the view's size. A drag moves the view directly through
 * scrollToOffset, while flings and smooth scrolls run on the OverScroller, and computeScroll
 * advances it frame by frame. Every position change, whatever its source, passes through
 * onScrollChanged to reportScroll, which updates the node's args and posts a "scroll" event.
 * onInterceptTouchEvent decides when the view takes over a gesture, and onTouchEvent then drives
 * the scroll.
 */
package com.brivazo.xcore.ui.nodeimpl.scrollview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.CSSScrollViewNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImplProxy;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.util.Size2D;

/**
 * A container that scrolls its content along its flex direction (row: sideways, column: down)
 * by dragging, flinging or from JS, within the content size its node measured. Each scroll is
 * reported to the node.
 */
public class ScrollViewNodeImpl extends ViewNodeImpl {
    /**
     * Shared by smooth scrolls and flings; a new touch or an instant jump stops whatever animation
     * it is running.
     */
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    /**
     * Created lazily on the first touch event, and recycled and set to null when the gesture ends
     * with up or cancel.
     */
    private VelocityTracker velocity;
    private float lastX;
    private float lastY;
    /**
     * Returned from onInterceptTouchEvent. It is set at down if an animation was still running, or
     * once the movement passes the slop, and cleared at up or cancel.
     */
    private boolean dragging;

    public ScrollViewNodeImpl(Context context, INodeImplProxy presenter) {
        super(context, presenter);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        return new ScrollProxy<ScrollViewNodeImpl>(context, node) {
            @Override
            protected ScrollViewNodeImpl createView(CoreContext coreContext) {
                return new ScrollViewNodeImpl(coreContext.getContext(), this);
            }
        };
    }

    protected boolean isHorizontal() {
        ShadowNode node = mPresenter.getShadowNode();
        // A missing node, or any flex direction value other than 4, means vertical scrolling.
        return node != null && node.getStyle().getFlexDirection() == 4;
    }

    /** How far the content reaches past the view, in px. */
    public int getMaxScroll() {
        ShadowNode node = mPresenter.getShadowNode();
        if (node == null) {
            return 0;
        }
        Size2D content = node.getSize();
        // Example: content height 1500 in a view 600 high gives 900; content smaller than the view
        // gives a negative value, which becomes 0.
        int max = isHorizontal() ? content.width - getWidth() : content.height - getHeight();
        return Math.max(0, max);
    }

    /** Scrolls to offset (px) along the scroll axis, smoothly or at once. */
    public void scrollToOffset(int offset, boolean smooth) {
        // Clamps the target into range. With a max of 900, an offset of -50 becomes 0 and 1200
        // becomes 900.
        offset = Math.max(0, Math.min(offset, getMaxScroll()));
        if (smooth) {
            int current = isHorizontal() ? getScrollX() : getScrollY();
            // startScroll takes a start point and a distance. From 200 to 500 the distance is 300,
            // and the other axis gets start 0 and distance 0.
            scroller.startScroll(isHorizontal() ? current : 0, isHorizontal() ? 0 : current,
                    isHorizontal() ? offset - current : 0, isHorizontal() ? 0 : offset - current);
            // Schedules the next frame, whose computeScroll moves the view along the animation.
            postInvalidateOnAnimation();
        } else {
            // Stops any running fling so that the next computeScroll does not pull the view away
            // from the jump.
            scroller.forceFinished(true);
            scrollTo(isHorizontal() ? offset : 0, isHorizontal() ? 0 : offset);
        }
    }

    @Override
    public void computeScroll() {
        // True while the animation is still running. scrollTo triggers onScrollChanged, which
        // reports the scroll, and the view re-posts itself each frame until the animation is
        // finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Drags, flings, smooth scrolls and JS jumps all end here, so each one of them is
        // reported.
        reportScroll(l, t);
    }

    /** Tells the node where it is scrolled to, and its "scroll" listeners. */
    protected void reportScroll(int left, int top) {
        // Passes top before left, in the same order as the ScrollViewEvent constructor.
        mPresenter.updateArgs("scroll", top, left);
        mPresenter.postEvent("scroll", new Object[]{new ScrollViewEvent(top, left)});
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A touch on a moving scroll catches it: the view intercepts at once and the
                // animation stops where it is.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only movement along the scroll axis counts. It is measured from the down point
                // until the slop is passed, and lastX/lastY are then reset so the first drag step
                // leaves out the slop.
                float delta = isHorizontal() ? ev.getX() - lastX : ev.getY() - lastY;
                // Content that fits the view never takes over the gesture, so the children keep
                // receiving the touches.
                if (Math.abs(delta) > touchSlop && getMaxScroll() > 0) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    // Keeps ancestors from stealing the rest of the gesture once this view has
                    // claimed it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // Returning true on down makes the view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up or left gives a positive delta, which scrolls the content
                // forward. Example: lastY 300 and current y 280 give dy 20, so the offset grows by
                // 20; the cast to int drops fractions of a pixel.
                int dx = (int) (lastX - ev.getX());
                int dy = (int) (lastY - ev.getY());
                lastX = ev.getX();
                lastY = ev.getY();
                int current = isHorizontal() ? getScrollX() : getScrollY();
                scrollToOffset(current + (isHorizontal() ? dx : dy), false);
                return true;
            case MotionEvent.ACTION_UP:
                // Measures velocity in pixels per second.
                velocity.computeCurrentVelocity(1000);
                float speed = isHorizontal() ? velocity.getXVelocity() : velocity.getYVelocity();
                if (Math.abs(speed) > minFling) {
                    // The velocity is negated because a finger moving down scrolls toward offset
                    // 0. Bounds run from 0 to max on the scroll axis and from 0 to 0 on the other.
                    scroller.fling(getScrollX(), getScrollY(), isHorizontal() ? (int) -speed : 0,
                            isHorizontal() ? 0 : (int) -speed, 0, isHorizontal() ? getMaxScroll() : 0,
                            0, isHorizontal() ? 0 : getMaxScroll());
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Reached by both up and cancel. The tracker is released, so the next gesture
                // obtains a fresh one.
                dragging = false;
                velocity.recycle();
                velocity = null;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Binds a scrolling node: scroll ops from JS move the view.
     */
    public static class ScrollProxy<T extends ScrollViewNodeImpl> extends ViewNodeImplProxy<T, IViewDelegate> {
        public ScrollProxy(CoreContext context, ShadowNode node) {
            super(context, node);
        }

        @Override
        public void doAction(Operator operator, Object... args) {
            // The base handling runs first, and then the scroll operators.
            super.doAction(operator, args);
            if (operator == CSSScrollViewNode.OperatorType.SET_SCROLL_TOP
                    || operator == CSSScrollViewNode.OperatorType.SET_SCROLL_LEFT) {
                // args[0] must be an Integer pixel offset. The top and left operators act the same
                // way, because scrollToOffset always moves along the node's own axis.
                mViewImpl.scrollToOffset((Integer) args[0], false);
            } else if (operator == CSSScrollViewNode.OperatorType.SET_SMOOTH_SCROLL_TOP
                    || operator == CSSScrollViewNode.OperatorType.SET_SMOOTH_SCROLL_LEFT) {
                mViewImpl.scrollToOffset((Integer) args[0], true);
            }
        }
    }
}
