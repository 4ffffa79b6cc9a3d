/*
 * A ViewPager whose adapter comes from createSliderViewPagerAdapter, which subclasses may
 * override, and whose pages come from that adapter's factory. mAutoPlay allows turning, and
 * mPlaying tells whether a turn is scheduled. startPlay posts mTurn, which re-posts itself every
 * interval, and stopPlay removes it; window attach and detach call them too. Drawing and touch
 * pass through the presenter's view delegate, which calls back the super* methods. The size comes
 * from the node's layout position, not from the parent's measure specs.
 */
package com.brivazo.xcore.ui.nodeimpl.sliderview;

import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * The view of a sliderview: a pager of its child nodes that can turn by itself every interval and
 * loop. Page changes go to the node ("change").
 */
public class SliderViewNodeImpl extends ViewPager implements IView {
    /**
     * Milliseconds, as passed to postDelayed.
     */
    private static final int DEFAULT_INTERVAL = 3000;
    protected final INodeImplProxy mPresenter;
    private final SliderViewPagerAdapter mAdapter;
    private int mInterval = DEFAULT_INTERVAL;
    private boolean mAutoPlay;
    private boolean mPlaying;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // A turn happens only while playing and with at least two pages; otherwise it is not
            // re-posted.
            if (mPlaying && mAdapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Wraps after the last adapter position: with 3 positions and the current one 2,
                // next is 3, which becomes 0.
                setCurrentItem(next < mAdapter.getCount() ? next : 0, true);
                postDelayed(this, mInterval);
            }
        }
    };

    public SliderViewNodeImpl(CoreContext coreContext, INodeImplProxy presenter) {
        super(coreContext.getContext());
        mPresenter = presenter;
        // Runs during construction, so an override cannot use fields of its subclass yet.
        mAdapter = createSliderViewPagerAdapter();
        setAdapter(mAdapter);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the pager position to a page, since one page can sit at many positions
                // while looping.
                int page = mAdapter.getRealPos(position);
                mPresenter.updateArgs("change", page);
                mPresenter.postEvent("change", new SliderViewEvent("change", page));
            }
        });
    }

    public static INodeImpl createView(CoreContext context, ShadowNode shadowNode) {
        SliderViewNodeImplProxy<SliderViewNodeImpl> proxy = new SliderViewNodeImplProxy<>(context, shadowNode);
        context.addLifecycleListener(proxy);
        return proxy;
    }

    public SliderViewPagerAdapter createSliderViewPagerAdapter() {
        return new SliderViewPagerAdapter(new SliderChildViewFactory());
    }

    public SliderViewPagerAdapter getSliderAdapter() {
        return mAdapter;
    }

    public void setInterval(int interval) {
        // Zero or negative falls back to 3000.
        mInterval = interval > 0 ? interval : DEFAULT_INTERVAL;
    }

    public void enableAutoPlay() {
        mAutoPlay = true;
    }

    public void disableAutoPlay() {
        mAutoPlay = false;
        stopPlay();
    }

    public void startPlay() {
        // The guard keeps a second chain of mTurn from starting.
        if (mAutoPlay && !mPlaying) {
            mPlaying = true;
            postDelayed(mTurn, mInterval);
        }
    }

    public void stopPlay() {
        mPlaying = false;
        // Removes any turn still pending.
        removeCallbacks(mTurn);
    }

    /** The pages repeat; the pager starts in the middle so it can go either way. */
    public void enableLooper() {
        // The page is read before looping changes what positions mean.
        int page = mAdapter.getRealPos(getCurrentItem());
        mAdapter.setLooping(true);
        // The pager is repositioned only if looping actually took effect.
        if (mAdapter.isLooping()) {
            // % binds before -, so the expression rounds count/2 down to a multiple of the page
            // count and adds the page. With 1000 positions, 3 pages and page 1: 500 - 500 % 3 =
            // 498, and 498 + 1 = 499.
            setCurrentItem(mAdapter.getCount() / 2 - mAdapter.getCount() / 2 % mAdapter.getFactory().getCount() + page, false);
        }
    }

    /** The page (not the pager position) shown. */
    public int getCurrentPage() {
        return mAdapter.getRealPos(getCurrentItem());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ShadowNode node = mPresenter.getShadowNode();
        // A missing node measures 0 by 0; the node's layout size is forced as exact.
        int width = node == null ? 0 : node.getPosition().getWidth();
        int height = node == null ? 0 : node.getPosition().getHeight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void draw(Canvas canvas) {
        // Lets the delegate draw before and after the pager's own drawing.
        mPresenter.getViewDelegate().beforeDraw(canvas);
        super.draw(canvas);
        mPresenter.getViewDelegate().afterDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches reach the delegate first, and it reaches the pager through
        // superDispatchTouchEvent.
        return mPresenter.getViewDelegate().dispatchTouchEvent(ev);
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void superSetMeasuredDimension(int measuredWidth, int measuredHeight) {
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void superOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean superOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void superOnScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts again when shown; startPlay does nothing unless auto-play is enabled.
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before detaching so that no turns run while off screen.
        stopPlay();
        super.onDetachedFromWindow();
    }
}
