/*
 * Plays a list of network-loaded bitmaps as a frame animation inside an ImageView. The proxy built
 * by createView turns node attributes into calls: the image list starts one download per URL
 * through setImages, interval and loops only store values, and auto, start and stop drive start()
 * and stop(). start() resets the counters and posts the step runnable. Each step shows one frame,
 * advances the index and reposts itself after interval ms, until the loop count runs out or stop()
 * removes it. Detaching from the window stops playback.
 */
package com.brivazo.xcore.ui.nodeimpl.frameanim;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.jscore.thread.HandlerDispatcher;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.NetWantedType;
import com.brivazo.xcore.net.callback.DefaultResponseCallback;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.CSSFrameAnimNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.proxy.INodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.proxy.NodeImplProxy;
import com.brivazo.xcore.ui.shadow.ShadowNode;

import org.json.JSONArray;

/**
 * The view of a frame-animate: it shows its images one after another every interval, for the
 * given number of loops (0: without end), and sends "end" when done.
 */
public class FrameAnimNodeImpl extends ImageView implements IView {
    /**
     * Delay in milliseconds between frames. It is used until a positive interval attribute
     * arrives, and again whenever one is zero or negative.
     */
    private static final int DEFAULT_INTERVAL = 100;
    private final INodeImplProxy mPresenter;
    /**
     * Starts empty, so step has nothing to show. setImages replaces the whole array, and its slots
     * stay null until each download lands.
     */
    private Bitmap[] frames = new Bitmap[0];
    private int interval = DEFAULT_INTERVAL;
    /**
     * Loop count from the loops attribute; auto, and a start without an Integer argument, play
     * with this value.
     */
    private int loops;
    /**
     * Index of the next frame to show.
     */
    private int frame;
    /**
     * Passes still to play in the current run; 0 or a negative number means step never stops by
     * itself.
     */
    private int loopsLeft;
    /**
     * Checked by step, so a run already posted does nothing after stop().
     */
    private boolean running;
    private boolean auto;

    /**
     * Example: with 3 frames and loopsLeft 2, step shows 0, 1, 2, and frame wraps to 0 as
     * loopsLeft becomes 1. It then shows 0, 1, 2 again and loopsLeft becomes 0, so playback ends
     * on frame 2 and "end" is posted.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running || frames.length == 0) {
                return;
            }
            // frames may have been replaced by a shorter array while running, so the index is
            // pulled back to the start instead of running off the end.
            if (frame >= frames.length) {
                frame = 0;
            }
            // A frame whose download has not finished is skipped, but its time slot still passes,
            // so the previous image stays up.
            if (frames[frame] != null) {
                setImageBitmap(frames[frame]);
            }
            frame = (frame + 1) % frames.length;
            // The count drops only when the index wraps to 0, once per full pass. The loopsLeft >
            // 0 test keeps a count of 0 (without end) from ever reaching the stop.
            if (frame == 0 && loopsLeft > 0 && --loopsLeft == 0) {
                running = false;
                mPresenter.postEvent("end", new JSEvent("end"));
                return;
            }
            postDelayed(this, interval);
        }
    };

    public FrameAnimNodeImpl(Context context, INodeImplProxy presenter) {
        super(context);
        mPresenter = presenter;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        return new NodeImplProxy<FrameAnimNodeImpl, IViewDelegate>(context, node) {
            @Override
            protected FrameAnimNodeImpl createView(CoreContext coreContext) {
                return new FrameAnimNodeImpl(coreContext.getContext(), this);
            }

            @Override
            public void doSetAttr(Operator operator) {
                super.doSetAttr(operator);
                if (mShadowNode == null) {
                    return;
                }
                Object value = mShadowNode.getAttribute(operator);
                if (operator == CSSFrameAnimNode.OperatorType.FRAME_ANIM_ATTR_IMAGE && value instanceof JSONArray) {
                    mViewImpl.setImages((JSONArray) value);
                } else if (operator == CSSFrameAnimNode.OperatorType.FRAME_ANIM_ATTR_INTERVAL && value instanceof Integer) {
                    // Zero or negative values fall back to 100 ms, so a frame is never held for
                    // zero or less.
                    mViewImpl.interval = (Integer) value > 0 ? (Integer) value : DEFAULT_INTERVAL;
                } else if (operator == CSSFrameAnimNode.OperatorType.FRAME_ANIM_ATTR_LOOPS && value instanceof Integer) {
                    mViewImpl.loops = (Integer) value;
                } else if (operator == CSSFrameAnimNode.OperatorType.FRAME_ANIM_ATTR_AUTO) {
                    // Only true starts playback. It uses whatever loops value was set before this
                    // attribute, so the order of attributes matters.
                    mViewImpl.auto = Boolean.TRUE.equals(value);
                    if (mViewImpl.auto) {
                        mViewImpl.start(mViewImpl.loops);
                    }
                } else if (operator == CSSFrameAnimNode.OperatorType.FRAME_ANIM_START) {
                    // An Integer argument sets the count for this run only; the loops field is
                    // left unchanged.
                    mViewImpl.start(value instanceof Integer ? (Integer) value : mViewImpl.loops);
                } else if (operator == CSSFrameAnimNode.OperatorType.FRAME_ANIM_STOP) {
                    mViewImpl.stop();
                }
            }
        };
    }

    void setImages(JSONArray images) {
        // Each download writes into the array it was started for. After a later setImages, late
        // responses fill the old array, which step no longer reads.
        final Bitmap[] loaded = new Bitmap[images.length()];
        frames = loaded;
        for (int i = 0; i < images.length(); i++) {
            final int index = i;
            NetTask.create().setUrl(images.optString(i)).setWantedType(NetWantedType.IMAGE)
                    .setContext(mPresenter.getCoreContext()).execute(new DefaultResponseCallback<Object>() {
                        @Override
                        public void onResponse(final Object response) {
                            HandlerDispatcher.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    loaded[index] = (Bitmap) response;
                                    // The first frame is shown as soon as it arrives, but only
                                    // while the view has no image yet, so it does not replace a
                                    // frame already playing.
                                    if (index == 0 && getDrawable() == null) {
                                        setImageBitmap(loaded[0]);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    public void start(int loopCount) {
        // Cancelling any queued step first keeps two step chains from running at once after a
        // restart.
        stop();
        loopsLeft = loopCount;
        frame = 0;
        running = true;
        // The first frame is shown on a later pass of the view's message queue, not inside this
        // call.
        post(step);
    }

    public void stop() {
        running = false;
        removeCallbacks(step);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPresenter.getViewDelegate().onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return mPresenter.getViewDelegate().dispatchTouchEvent(event);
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
    protected void onDetachedFromWindow() {
        // Removing the queued step keeps the runnable from reposting itself after the view has
        // left the window.
        stop();
        super.onDetachedFromWindow();
    }
}
