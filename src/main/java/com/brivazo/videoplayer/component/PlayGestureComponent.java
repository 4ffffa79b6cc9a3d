/*
 * Interprets drags on the play-gesture layer as seek, volume or brightness gestures and reports
 * them as action_gesture_* actions; only the final seek is applied to the video directly. The
 * detector's callbacks share state through fields. onGestureBegin makes sure the touch slop is
 * set, and the first scroll past the slop chooses gestureMode and records the starting time,
 * volume or brightness and the position. Later scrolls dispatch progress, and onGestureEnd
 * dispatches the end actions and clears gestureActive.
 */
package com.brivazo.videoplayer.component;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixronex.utils.ScreenUtils;
import com.brivazo.videoplayer.IVideo.Event;
import com.brivazo.videoplayer.ResourceIds.Layout2;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;
import com.brivazo.videoplayer.control.BrightnessController;
import com.brivazo.videoplayer.control.TouchGestureDetector;
import com.brivazo.videoplayer.control.VolumeManager;

public class PlayGestureComponent extends BaseComponent2 implements TouchGestureDetector.GestureCallback {

    /**
     * Set when a scroll first passes the slop and cleared in onGestureEnd; while it is set, the
     * mode is not decided again.
     */
    boolean gestureActive = false;
    private GestureMode gestureMode = GestureMode.MODE_SEEK;
    private float gestureStartX;
    private float gestureStartY;
    private Rect brightnessArea, volumeArea;
    private long gestureStartTime;
    private float gestureStartBrightness;
    private float gestureStartVolume;
    private float touchSlop;
    private TouchGestureDetector gestureDetector;

    @Override
    public void attach(VideoContext playerContext) {
        super.attach(playerContext);
        inflateView(Layout2.subview_play_gesture);
        view.setFocusable(true);
        view.setClickable(true);
        initTouchDetector();
    }

    @Override
    protected void handleEvent(Event event, Object... args) {

    }

    @Override
    public void onSingleTap(float x, float y) {
        dispatchAction("action_gesture_click",x,y);
    }

    @Override
    public void onScroll(float x, float y, float dx, float dy) {
        if (!gestureActive) {
            // The slop is set in onGestureBegin; while it is still 0, any nonzero movement passes.
            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                //可能手势的类型
                {
                    gestureMode = decideGestureMode(x, y, dx, dy);
                    switch (gestureMode) {
                        case MODE_SEEK:
                            dispatchAction("action_gesture_seek_start");
                            gestureStartTime = this.video.getCurTime();
                            // Resetting seekStep makes initSeekStep recompute it from the current
                            // total time for this gesture.
                            seekStep = 0;
                            break;
                        case MODE_ADJUST_VOLUME:
                            dispatchAction("action_gesture_adjust_volume_start");
                            gestureStartVolume = VolumeManager.getInstance(playerContext.getContext()).getVolume();
                            break;
                        case MODE_ADJUST_BRIGHTNESS:
                            dispatchAction("action_gesture_adjust_brightness_start");
                            gestureStartBrightness = BrightnessController.getInstance(playerContext.getContext()).getBrightness();
                            break;
                        default:
                            break;
                    }
                }
                // The general start action follows the mode-specific one, and the start position
                // is recorded even when no mode matched (MODE_NONE).
                dispatchAction("action_gesture_start");
                gestureStartX = x;
                gestureStartY = y;
                gestureActive = true;
            }
        }

        // Progress is dispatched only while the video plays; during a pause the scrolls report
        // nothing, but onGestureEnd still reports the end.
        if (gestureActive&&video!=null&&video.isPlaying()) {
            postGestureAction(x,y,dx,dy);
        }

    }

    @Override
    public void onGestureBegin() {
        initTouchSlop();
    }

    private void initTouchSlop() {
        if (touchSlop == 0f) {
            touchSlop = ScreenUtils.getInstance().dpToPx(40);
        }
    }

    private void initTouchDetector() {
        gestureDetector = new TouchGestureDetector(this);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });
    }

    private void initAreas() {
        // The areas are built on first use from the view size at that moment and are not rebuilt.
        // At 1000 px wide, brightness covers x from 0 to 399 and volume covers x from 600 to 999,
        // so the middle strip gives MODE_NONE.
        if (brightnessArea == null) {
            brightnessArea = new Rect(0, 0, (int) (view.getWidth() * 0.4f),
                    view.getHeight());
        }

        if (volumeArea == null) {
            volumeArea = new Rect(view.getWidth() -
                    (int) (view.getWidth() * 0.4f), 0, view.getWidth(),
                    view.getHeight());
        }
    }

    /**
     * 左右快退快进手势,根据实际滑动距离扩大
     */
    private float getSeekFactor() {
        return 4f;
    }

    private GestureMode decideGestureMode(float x, float y, float dx, float dy) {
        GestureMode ret = GestureMode.MODE_NONE;
        //① 横向滑动触发快进或者快退
        //② 在左边上下滑动触发亮度调节
        //③ 在右边上下滑动触发声音调节
        if (Math.abs(dx) > Math.abs(dy)) {
            ret = GestureMode.MODE_SEEK;
        } else {
            initAreas();
            if (this.brightnessArea.contains((int) x, (int) y)) {
                ret = GestureMode.MODE_ADJUST_BRIGHTNESS;
            } else if (this.volumeArea.contains((int) x, (int) y)) {
                ret = GestureMode.MODE_ADJUST_VOLUME;
            }
        }
        Log.d("PlaybackGestureComponen", "decideGestureMode: " + ret + ",deltaX-" + dx + ",deltaY-" + dy);
        return ret;
    }

    /**
     * 推送滑动手势事件
     */
    private void postGestureAction(float x, float y, float dx, float dy) {
        switch (gestureMode) {
            case MODE_SEEK:
                ///前进还是后退
                String action = x > this.gestureStartX ? "action_gesture_seek_forward" : "action_gesture_seek_backward";
                Log.d("PlaybackGestureComponen", "postAppropriateAction: " + action + ",mGestureStartX:" + gestureStartX);
                dispatchAction(action, getTargetPlayTime(dx));
                break;
            case MODE_ADJUST_VOLUME:
                dispatchAction("action_gesture_adjust_volume",getTargetVolume(dy));
                break;
            case MODE_ADJUST_BRIGHTNESS:
                dispatchAction("action_gesture_adjust_brightness", getTargetBrightness(dy));
                break;
        }
    }
    private long seekStep = 0;
    private long getTargetPlayTime(float x) {
        initSeekStep();
        // seekStep is total * 0.25 * 4, which maps the full duration to one view width. On a 1000
        // px view with a total of 600000 and a start of 100000, a drag of 250 gives 100000 + 250 *
        // 600000 / 1000 = 250000, and the result is then clamped to 0..total.
        long ret = gestureStartTime + (int) (x * seekStep / view.getWidth());
        if (ret < 0) {
            ret = 0;
        } else if (ret > this.video.getTotalTime()) {
            ret = this.video.getTotalTime();
        }
        Log.d("PlaybackGestureComponen", "getTargetPlayTime: mGestureStartTime(" + gestureStartTime + "),targetPlayTime(" + ret + ")");
        return ret;
    }

    private void initSeekStep() {
        // Computed once per seek gesture and then cached. If the total time is still 0, the
        // computation is retried on the next call.
        if (seekStep == 0) {
            seekStep = Math.round(this.video.getTotalTime() * 0.25f * getSeekFactor());
        }
    }
    private float getTargetBrightness(float y) {
        // An upward drag (negative dy) raises the level, and half the view height spans the whole
        // 0..1 range. On an 800 px view starting at 0.3, a dy of -200 gives 0.3 + 200 / 400 = 0.8.
        // The result is clamped to 0..1.
        float ret = this.gestureStartBrightness + (-y) * 1.0f / (view.getHeight() * 0.5f);
        if (ret < 0) {
            ret = 0;
        } else if (ret > 1.0f) {
            ret = 1.0f;
        }
        Log.d("PlaybackGestureComponen", "getTargetPlayTime: mGestureStartTime(" + this.gestureStartTime + "),targetBrightness(" + ret + ")");
        return ret;
    }

    private float getTargetVolume(float y) {
        // Uses the same scale as brightness, starting from the volume fraction VolumeManager
        // reported when the gesture began.
        float ret = this.gestureStartVolume + (-y) * 1.0f / (view.getHeight() * 0.5f);
        if (ret < 0) {
            ret = 0;
        } else if (ret > 1.0f) {
            ret = 1.0f;
        }
        Log.d("PlaybackGestureComponen", "getTargetPlayTime: mGestureStartTime(" + this.gestureStartTime + "),targetVolume(" + ret + ")");
        return ret;
    }

    private enum GestureMode {
        MODE_NONE, MODE_SEEK, MODE_ADJUST_VOLUME, MODE_ADJUST_BRIGHTNESS
    }

    @Override
    public void onGestureEnd(float x, float y) {
        switch (gestureMode) {
            case MODE_SEEK:
                // Seek is the only mode that changes the video here, seeking to the same target it
                // reports; the volume and brightness ends are only dispatched.
                long target = getTargetPlayTime(x);
                dispatchAction("action_gesture_seek_end",target);
                this.video.seekTo(target);
                break;
            case MODE_ADJUST_VOLUME:
                dispatchAction("action_gesture_adjust_volume_end", getTargetVolume(y));
                break;
            case MODE_ADJUST_BRIGHTNESS:
                dispatchAction("action_gesture_adjust_brightness_end", getTargetBrightness(y));
                break;
        }
        dispatchAction("action_gesture_end");
        // Clearing the flag lets the next scroll past the slop choose a new mode; gestureMode
        // keeps its last value until then.
        gestureActive = false;
    }
}
