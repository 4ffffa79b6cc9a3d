/*
 * Shows and hides the bottom control bar that holds the child components, toggling it on taps and
 * gestures and hiding it again after a delay. scheduleHide shows the bar and posts this Runnable
 * to run five seconds later. run then starts a two-second animator that slides the bar down by its
 * own height while fading it, and the end listener hides it and resets its margin and alpha.
 * cancelHide undoes a pending or running hide, and terminal player events clear both before
 * hiding. Every show or hide is announced with a BottomLayoutComponent action.
 */
package com.brivazo.videoplayer.component.bottom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds;
import com.brivazo.videoplayer.VideoComponent;
import com.brivazo.videoplayer.component.base.ContainerComponent;
import com.brivazo.videoplayer.control.SessionStore;

/**
 * 底部控制栏
 */
@PlayerFeatures(
        tags = {
                "GestureSubView_click",
                "GestureSubView_slideStart",
                "GestureSubView_slideEnd",
                "ClickComponent_click",
                "action_gesture_click",
                "action_gesture_seek_start",
                "FullScreenComponent_switchFullScreen",
                "FullScreenComponent_switchNormalScreen",

                "MGVideoView_enableAllComponent"
        }
)
public class ComponentGroup extends ContainerComponent implements Runnable {
    // Delay in milliseconds between the scheduleHide call and the start of the fade-out in run.
    private static final int SCHEDULED_HIDE_DURATION = 5000;
    // Created in initComponents, so before that scheduleHide and cancelHide skip posting and
    // removing. The no-argument Handler binds to the Looper of the thread that creates it.
    private Handler handler;
    // Created lazily on the first run and reused afterwards; it stays null until a hide has fired,
    // which the null checks in cancelHide and handleEvent allow for.
    private ValueAnimator animator;

    public ComponentGroup(VideoComponent... components) {
        addComponents(components);
    }

    @Override
    protected void initComponents() {
        inflateView(ResourceIds.Layout2.subview_bottom_layout);
        // The bar starts hidden until a tap, gesture or player event shows it.
        hideView(); // default hide
        handler = new Handler();
    }

    @Override
    protected void onAction(String name, Object... params) {
        super.onAction(name, params);

        /* 点击屏幕或GestureSubView_slideEnd动效结束时显示或隐藏底部控制栏 */
        if ("GestureSubView_click".equals(name)
                || "GestureSubView_slideEnd".equals(name)
                || "ClickComponent_click".equals(name)
                || "action_gesture_click".equals(name)) {
            // A tap toggles the bar: a visible bar hides at once without the fade, and a hidden
            // bar is shown with a fresh five-second timer.
            if (view.isShown()) {
                hideView();
            } else {
                scheduleHide();
            }
        }
        /* 滑屏开始时保持底部控制栏显示 */
        else if ("GestureSubView_slideStart".equals(name)
                || "action_gesture_seek_start".equals(name)) {
            // The bar is shown but no new timer is posted, so it stays up for the whole slide
            // until a later action or event changes it.
            cancelHide();
        }
        else if ("MGVideoView_enableAllComponent".equals(name)) {
            // 不做处理
        }
        /* 切换到全屏显示 */
        else if ("FullScreenComponent_switchFullScreen".equals(name)) {
            // 延时自动隐藏
            scheduleHide();
        }
        else if ("FullScreenComponent_switchNormalScreen".equals(name)) {
            // 非全屏，保持底部控制栏隐藏
            if (video.isInlineMode()) {
                // Returning to normal screen hides the bar at once in inline mode; outside inline
                // mode it is left as it is.
                hideView();
            }
        }

    }

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
        // Events may arrive before the layout is inflated, and scheduleHide would otherwise reach
        // showView, which reads the view's layout parameters.
        if (view == null) {
            return;
        }

        switch (event) {
            // Prepare, pause, resume and seek start all show the bar and restart the timer, so it
            // stays up for five seconds after each one.
            case onPrepareStart:
                scheduleHide();
                break;

            case onBufferStart:
            case onBufferEnd:
                break;

            case onPause:
                // show control if paused
                scheduleHide();
                break;

            case onResume:
                scheduleHide();
                break;

            case onSeekStart:
                scheduleHide();
                break;

            case onSeekComplete:
                break;

            case onPauseSeekComplete:
                break;

            case onInit:
            case onError:
            case onDestroy:
            case onComplete:
                // hide on completed
                if (handler != null) {
                    // The pending run and the running fade are dropped first, so neither acts on
                    // the bar after the player has reset, finished or failed.
                    handler.removeCallbacks(this);
                }
                if (animator != null) {
                    animator.cancel();
                }
                hideView();
                break;
        }
    }

    private void scheduleHide() {
        // In inline mode with an inactive SessionStore, the bar is neither shown nor given a
        // timer, so it keeps whatever state it had.
        if (video != null && video.isInlineMode()) {
            // 如果不在活跃状态，保持底部导航在隐藏状态
            if (!SessionStore.getInstance().isActive()) {
                return;
            }
        }

        // hide bottom layout on scheduled time
        cancelHide();
        // cancelHide has already removed any earlier post, so at most one hide is pending and the
        // five seconds restart from this call.
        if (handler != null) {
            handler.postDelayed(this, SCHEDULED_HIDE_DURATION);
        }
    }

    /**
     * 取消隐藏显示
     */
    private void cancelHide() {
        /* 取消延时设置 */
        if (handler != null) {
            handler.removeCallbacks(this);
        }

        /* 结束隐藏动效 */
        if (animator != null && animator.isRunning()) {
            // Cancelling a running ValueAnimator also fires onAnimationEnd, which hides and resets
            // the view; showView below then brings it back.
            animator.cancel();
        }

        /* 保持显示 */
        showView();
    }

    @Override
    protected void showView() {
        super.showView();

        // Clears any margin or alpha left over from the fade, so a shown bar always sits in its
        // normal place at full opacity.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = 0;
        view.setLayoutParams(layoutParams);
        view.setAlpha(1.0f);

        // callback
        dispatchAction("BottomLayoutComponent_visible");
    }

    @Override
    protected void hideView() {
        super.hideView();

        // callback
        dispatchAction("BottomLayoutComponent_gone");
    }

    @Override
    public void run() {
        // The posted run can fire after the view is gone, and it then does nothing.
        if (view == null) {
            return;
        }

        // lazy init动画
        ensureAnimator();

        // 开始隐藏动画
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }

    /**
     * 初始化动画
     */
    private void ensureAnimator() {
        if (animator != null) {
            return;
        }
        // Animates from 0 to 1 over two seconds. Each step sets the bottom margin to -height*value
        // and the alpha to 1-value, so at value 0.5 a 120-pixel bar sits 60 pixels lower at half
        // opacity.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skipped when the bar is not visible, for example after a tap has already hidden
                // it mid-fade, so a hidden bar gets no margin change and no progress action.
                if (view == null || view.getVisibility() != View.VISIBLE) {
                    return;
                }

                // Listeners receive the remaining opacity, which goes from 1 down to 0.
                float value = (float) animation.getAnimatedValue();
                int height = view.getHeight();

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.bottomMargin = (int) (-height * value);
                view.setLayoutParams(layoutParams);
                view.setAlpha(1 - value);

                // 通知渐变进度
                dispatchAction("BottomLayoutComponent_visibility_progress", 1 - value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 隐藏view
                hideView();

                // The margin and alpha are reset after hiding, so the next showView starts from
                // the normal layout rather than the slid-out one.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.bottomMargin = 0;
                view.setLayoutParams(layoutParams);

                // 重置
                view.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

}
