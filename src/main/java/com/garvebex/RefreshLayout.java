/*
 * The pull gesture runs in three steps. First, onInterceptTouchEvent marks a drag once a downward
 * move passes the touch slop while the content is at its top and no refresh is running. Then
 * onTouchEvent moves the header and content together by half the finger distance and reports
 * progress. On release, the offset either settles at the header height and a refresh starts, or it
 * animates back to zero. mRefreshing blocks new drags from that release until refreshOver, and
 * mOffset is shared by the touch code and the animator.
 */
package com.garvebex;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container: the view from createRefreshView() is the content, with a
 * CircleRefreshLayout header above it. While childIsOnTop() allows it, pulling the content down
 * shows the header's progress; letting go past the header's height starts a refresh, which lasts
 * until refreshOver(). Shorter pulls spring back.
 */
public abstract class RefreshLayout extends ViewGroup {

    /** The content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Duration in milliseconds for both the spring back to 0 and the settle at the header height.
     */
    private static final long RETURN_DURATION = 300;

    public interface OnRefreshListener {

        /**
         * Called once on each release past the threshold, after the header has started refreshing.
         */
        void onRefresh();

        /** percentage: how far the pull is, 1 at the refresh threshold. */
        void onPullDown(float percentage);

        /**
         * Receives the object passed to refreshOver, and only when a refresh was running.
         */
        void onRefreshOver(Object obj);
    }

    private final CircleRefreshLayout mHeader;
    /**
     * The minimum downward move, in pixels, before a press counts as a pull.
     */
    private final int mTouchSlop;
    private View mContent;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mDragging;
    /**
     * The Y of the last ACTION_DOWN; the pull distance is measured from it, slop included.
     */
    private float mDownY;
    /**
     * The current translation of header and content, written both by the drag and by the animator.
     */
    private float mOffset;
    /**
     * Kept so that a new animation cancels the running one instead of both writing the offset.
     */
    private ValueAnimator mAnimator;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new CircleRefreshLayout(context);
        // The header is added first, so it is child 0 and is drawn before the content.
        addView(mHeader);
        // createRefreshView runs inside this constructor, before a subclass's field initializers,
        // so the subclass's fields still hold their defaults there.
        mContent = createRefreshView();
        if (mContent != null) {
            addView(mContent);
        }
    }

    /** The scrolled content; it may be pulled only while this is true. */
    protected abstract boolean childIsOnTop();

    /** Makes the content view; null for none. */
    protected abstract View createRefreshView();

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Ends a running refresh: the header stops and the content goes back up. */
    public void refreshOver(Object obj) {
        // Calls made while no refresh runs (a second call, or one after a short pull) are ignored,
        // so the listener gets onRefreshOver once per refresh.
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        mHeader.stopRefreshing();
        mHeader.finish();
        animateOffsetTo(0);
        if (mListener != null) {
            mListener.onRefreshOver(obj);
        }
    }

    private int getThreshold() {
        // The pull distance needed to refresh equals the header's height, which is also the height
        // it is measured and laid out at.
        return mHeader.getHeaderHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward moves count, since ev.getY() - mDownY must exceed the slop. For
                // example, 20 px down with a slop of 16 starts a drag, while any upward move
                // leaves the gesture to the content.
                if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && childIsOnTop()) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the content and routes it to
        // onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming the down event keeps later moves coming here when no child took the
                // press.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // While not yet dragging, the same slop and top test as in interception is
                    // applied.
                    return onInterceptTouchEvent(ev);
                }
                // Worked example with a 200 px header: a finger 300 px below mDownY gives offset
                // 150, percentage 0.75 and header progress 0.1875. At 500 px, the offset is 250,
                // the listener gets 1.25 and progress is capped at 0.25. Moving above mDownY
                // clamps the offset to 0.
                setOffset(Math.max(0, (ev.getY() - mDownY) * DRAG_RATE));
                float percentage = mOffset / getThreshold();
                mHeader.setProgress(Math.min(percentage, 1f) / 4f);
                if (mListener != null) {
                    mListener.onPullDown(percentage);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Reaching the header height keeps the view open at exactly that height and
                    // starts a refresh; a shorter pull resets the header and springs everything
                    // back to 0.
                    if (mOffset >= getThreshold()) {
                        mRefreshing = true;
                        mHeader.startRefreshing();
                        animateOffsetTo(getThreshold());
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        mHeader.reset();
                        animateOffsetTo(0);
                    }
                }
                // Up and cancel events are consumed even when no drag was running.
                return true;
            default:
                return false;
        }
    }

    private void setOffset(float offset) {
        mOffset = offset;
        mHeader.setTranslationY(offset);
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
    }

    private void animateOffsetTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The animation starts from the current offset, so a release mid-pull or an interrupted
        // animation continues from where the view is.
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(RETURN_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The header is measured at full width and exactly threshold height; the content takes the
        // whole area.
        mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getThreshold(), MeasureSpec.EXACTLY));
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // The header sits just above the top edge, from -threshold to 0, so translating both views
        // by the threshold shows it fully above the content.
        mHeader.layout(0, -getThreshold(), width, 0);
        if (mContent != null) {
            mContent.layout(0, 0, width, b - t);
        }
    }
}
