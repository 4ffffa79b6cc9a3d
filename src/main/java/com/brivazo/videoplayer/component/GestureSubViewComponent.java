/*
 * Feeds touches on the gesture layout through a TouchGestureDetector and turns its callbacks into
 * GestureSubView actions. Single taps become click actions carrying their coordinates. Each
 * gesture start dispatches slideStart. Scroll callbacks become slide actions carrying a target
 * play time, but only once gestureActive has been set. The gesture end dispatches slideEnd with a
 * target time.
 */
package com.brivazo.videoplayer.component;

import android.view.MotionEvent;
import android.view.View;

import com.brivazo.videoplayer.IVideo.Event;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds.Layout2;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;
import com.brivazo.videoplayer.control.TouchGestureDetector;

/**
 * 播放器手势信息组件
 *
 * 将点击和滑动手势转发为 GestureSubView_* 动作
 */
@PlayerFeatures(tags = {"MGVideoView_enableAllComponent"})
@Deprecated
public class GestureSubViewComponent extends BaseComponent2 implements TouchGestureDetector.GestureCallback {
    private int screenWidth;//屏幕宽度
    boolean gestureActive = false;

    private TouchGestureDetector gestureDetector;

    @Override
    public void onSingleTap(float x, float y) {
        dispatchAction("GestureSubView_click",x,y);
    }

    @Override
    public void onScroll(float curX, float curY, float distanceX, float distanceY) {
        if (!gestureActive) {
            // curX is used as a distance here. Sliding begins once its size passes 10 px and is
            // never reset in this class.
            if (Math.abs(curX) > 10) {
                gestureActive = true;
            }
        }
        if (gestureActive) {
            dispatchAction("GestureSubView_slide",getSeekTime(curX));
        }
    }

    @Override
    public void onGestureBegin() {
        dispatchAction("GestureSubView_slideStart");
    }

    @Override
    public void onGestureEnd(float x,float y) {
        dispatchAction("GestureSubView_slideEnd",getSeekTime(x));
    }


    @Override
    public void attach(VideoContext videoContext) {
        super.attach(videoContext);
        inflateView(Layout2.subview_gesture);
        view.setFocusable(true);
        view.setClickable(true);
        // The width is read once at attach, and getSeekTime divides every drag distance by this
        // fixed value.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        initTouchDetector();
    }

    private void initTouchDetector() {
        gestureDetector = new TouchGestureDetector(GestureSubViewComponent.this);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches the detector handles are consumed; the rest return false so the view's
                // own touch handling still sees them.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });
    }



    /**
     * 按滑动距离占屏幕宽度的比例计算目标播放时间
     */
    protected long getSeekTime(float distanceX) {
        // A drag across the full screen width moves by half the total time. For example, with a
        // 1000 px screen, a total of 100000, a current time of 20000 and a 500 px drag, the ratio
        // is 0.5 and the target is 100000 * 0.5 * 0.5 + 20000 = 45000. Negative distances move
        // back, and the result is clamped to 0..total.
        float ratio = distanceX / screenWidth;
        long current = video.getCurTime();
        long total = video.getTotalTime();
        long timeOffset = (long) (total * ratio * 0.5f + current);
        if (timeOffset < 0) {
            timeOffset = 0;
        }
        if (timeOffset > total) {
            timeOffset = total;
        }
        return timeOffset;
    }



    @Override
    protected void handleEvent(Event event, Object... args) {

    }

}
