/*
 * Player view for the video node. It takes its size from the shadow node's computed layout and
 * sends touch, measure and layout through the proxy's view delegate; the super* methods let the
 * delegate reach the base implementations. A player callback set in the constructor stores
 * fullscreen state in playing and forwards fullscreen changes and canHandle to an optional inner
 * callback supplied by the proxy. Attaching to and detaching from the window post appear and
 * disappear events on the proxy.
 */
package com.brivazo.xcore.business.ui.nodeimpl.video;

import android.content.Context;
import android.view.MotionEvent;

import com.brivazo.videoplayer.MoguVideoView;
import com.brivazo.videoplayer.NoOpVideoListener;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.listener.VisibilityEvent;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.util.Insets;

public class VideoView2 extends MoguVideoView implements IView {

    /**
     * Set only from onFullscreenChanged; while true, onMeasure may keep the sizes given by the
     * parent.
     */
    private boolean playing = false;
    private VideoNodeProxy proxy;
    private VideoControlCallback innerControlCallback;

    public VideoView2(Context context, VideoNodeProxy proxy) {
        super(context);
        this.proxy = proxy;
        setVideoCallback(new NoOpVideoListener() {
            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                playing = fullscreen;
                if (innerControlCallback != null) {
                    innerControlCallback.onFullscreenChanged(fullscreen);
                }
            }

            @Override
            public boolean canHandle() {
                if (innerControlCallback != null) {
                    return innerControlCallback.canHandle();
                }
                // Without an inner callback, the base listener's canHandle decides.
                return super.canHandle();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's sizes are used only when playing is true and both specs are EXACTLY.
        // Otherwise, for example with an AT_MOST width, the view is forced to the shadow node's
        // width and height.
        if (playing && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Size the view to the layout computed for its shadow node
            Insets insets = proxy.getShadowNode().getPosition();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(insets.getWidth(),
                    MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(insets.getHeight(),
                    MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The delegate also receives the forced specs; this step is skipped in the first
            // branch.
            proxy.getViewDelegate().onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        proxy.getViewDelegate().onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the delegate first, which can reach normal handling through
        // superDispatchTouchEvent.
        return proxy.getViewDelegate().dispatchTouchEvent(ev);
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void superSetMeasuredDimension(int measuredWidth, int measuredHeight) {
        super.setMeasuredDimension(measuredWidth, measuredHeight);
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

    public static INodeImpl createVideoNodeImpl(CoreContext coreContext, ShadowNode shadowNode) {
        VideoNodeProxy videoNodeProxy = new VideoNodeProxy(coreContext, shadowNode);
        // The proxy is added to the context's lifecycle listeners before it is returned.
        coreContext.addLifecycleListener(videoNodeProxy);
        return videoNodeProxy;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        proxy.postEvent("appear", new VisibilityEvent("appear"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        proxy.postEvent("disappear", new VisibilityEvent("disappear"));
    }
    
    public void setVideoInnerControlCallback(VideoControlCallback callback) {
        innerControlCallback = callback;
    }

    /**
     * An empty subclass of NoOpVideoListener; the proxy's ReadyToPlayCallback overrides its
     * canHandle.
     */
    public static class VideoControlCallback extends NoOpVideoListener {}
}
