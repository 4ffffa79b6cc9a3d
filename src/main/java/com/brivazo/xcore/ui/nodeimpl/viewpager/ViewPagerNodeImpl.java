/*
 * A ViewPager whose size comes from its shadow node's computed frame rather than from the parent's
 * measure specs. Touch dispatch and drawing go through the presenter's view delegate, which calls
 * the super* methods to reach default pager behavior. The adapter is made once by the static
 * createView factory after the proxy has built the view. When looping is enabled, requested items
 * are folded into the real page range. Window attach and detach are reported as "appear" and
 * "disappear" events.
 */
package com.brivazo.xcore.ui.nodeimpl.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.brivazo.xcore.util.Insets;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.listener.VisibilityEvent;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.util.RoundCanvasClipper;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * Pager view sized from its shadow node's frame. The super* methods reach the pager's own
 * super behavior for the delegate.
 */
public class ViewPagerNodeImpl extends ViewPager implements IView {

    protected INodeImplProxy mPresenter;

    private ViewPagerAdapter mAdapter;

    public ViewPagerNodeImpl(Context context, INodeImplProxy presenter) {
        super(context);
        mPresenter = presenter;
    }

    public void initAdapter() {
        // Needs a bound shadow node; a second call is a no-op once an adapter exists.
        if(mAdapter == null && mPresenter.getShadowNode() != null) {
            mAdapter = new ViewPagerAdapter((ViewPageImplProxy) mPresenter);
            setAdapter(mAdapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        // Without a shadow node there is no frame to size from, so the view collapses to zero.
        if (mPresenter.getShadowNode() == null) {
            setMeasuredDimension(0, 0);
            return;
        }

        Insets padding = mPresenter.getShadowNode().getPosition();
        // The node's position holds edges in parent coordinates, so size is the difference between
        // them: left 10 and right 110 give a width of 100.
        width = padding.right - padding.left;
        height = padding.bottom - padding.top;
        setMeasuredDimension(width, height);
        // Exact specs make the pager measure its pages at the frame size as well.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public int getRealPos(int pos) {
        // Before the adapter exists every position is reported as page 0.
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.getRealPos(pos);
    }

    @Override
    public void draw(Canvas canvas) {
        mPresenter.getViewDelegate().beforeDraw(canvas);
        // Rounded corners are drawn into an offscreen layer placed at the current scroll offset,
        // so the clip tracks the visible area rather than the origin of the content.
        if (mPresenter.getShadowNode() != null && mPresenter.getShadowNode().getStyle().borderRadius > 0) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            int saveId = canvas.saveLayer(scrollX, scrollY, scrollX + mPresenter.getShadowNode().getPosition().getWidth(), scrollY + mPresenter.getShadowNode().getPosition().getHeight(), null,
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
            super.draw(canvas);
            // Moves to the visible origin so the round-rect clip mask lines up with the layer.
            canvas.translate(scrollX, scrollY);
            RoundCanvasClipper.instance().clipRoundRectUseXfermode(canvas, mPresenter.getShadowNode());
            canvas.restoreToCount(saveId);
        } else {
            super.draw(canvas);
        }
        mPresenter.getViewDelegate().afterDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch goes to the delegate first, which may call superDispatchTouchEvent for the pager's
        // normal paging.
        return mPresenter.getViewDelegate().dispatchTouchEvent(ev);
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void superSetMeasuredDimension(int width, int height) {
        super.setMeasuredDimension(width, height);
    }

    @Override
    public void superOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean superOnTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void superOnScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
    }

    private boolean mLooping;

    /**
     * Moving past either end then wraps around to the other.
     */
    public void enableInfiniteLooper() {
        mLooping = true;
    }

    @Override
    public void setCurrentItem(int item) {
        // Folding only happens with pages present, since getRealPos takes the page count as its
        // modulus.
        if (mLooping && mAdapter != null && mAdapter.getCount() > 0) {
            item = mAdapter.getRealPos(item);
        }
        super.setCurrentItem(item);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPresenter.postEvent("appear", new VisibilityEvent("appear"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.postEvent("disappear",
                new VisibilityEvent("disappear"));
    }

    public void updatePages() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        ViewPageImplProxy proxy = new ViewPageImplProxy(context, node);
        // The proxy's getView is expected to return the ViewPagerNodeImpl it built through
        // createView.
        ViewPagerNodeImpl view = (ViewPagerNodeImpl) proxy.getView();
        view.initAdapter();
        return proxy;
    }
}
