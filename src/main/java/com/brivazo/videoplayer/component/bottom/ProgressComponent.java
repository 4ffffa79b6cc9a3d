/*
 * Bottom seek bar with elapsed and total time labels that follows playback progress and turns
 * drags and seek gestures into seeks. The bar works in percent (0 to 100) of the duration held
 * here. onProgress events feed the position, duration and secondary progress, and gesture actions
 * move the bar and seek when they end. Two flags, one for a drag on the bar and one for a gesture
 * seek, stop player progress from overwriting the bar while the user is choosing a position.
 */
package com.brivazo.videoplayer.component.bottom;

import android.widget.SeekBar;
import android.widget.TextView;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 进度条
 */
@PlayerFeatures(
        tags = {
                "GestureSubView_slide",
                "GestureSubView_slideStart",
                "GestureSubView_slideEnd",
                "action_gesture_seek_start",
                "action_gesture_seek_forward",
                "action_gesture_seek_backward",
                "action_gesture_seek_end"
        }
)
public class ProgressComponent extends BaseComponent2 {

    /* data */
    private long duration;

    /* flags */
    private boolean isTracking = false;
    // Set between the start and end of a slide or seek gesture; while this flag or isTracking is
    // set, onProgress leaves the position and duration alone.
    private boolean isGestureSeeking = false;

    /* views */
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;

    /* data */
    private final Date date = new Date();
    // One Date and one formatter are reused for both labels. With the time zone set to UTC, a
    // millisecond count formats as elapsed minutes and seconds, so 125000 ms gives 02:05.
    private final SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
    {
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /* API */
    @Override
    public void attach(VideoContext context) {
        super.attach(context);
        inflateView(ResourceIds.Layout2.subview_bottom_seekbar);
        bindViews();
        bindSeekBar();
    }
    /* ACTIONs */

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
        if (view == null) {
            return;
        }

        switch (event) {
            case onDestroy:
            case onComplete:
            case onError:
            case onInit:
                // Terminal and init events reset the position to 0. The stored duration is kept,
                // so the total label still shows it.
                updateProgress(0);
                break;
            case onProgress: {
                if (!isTracking && !isGestureSeeking) {
                    // args[0] is the position, args[1] the duration and args[2] the secondary
                    // progress, all as Long. The duration is updated first so the position is
                    // checked against the new range.
                    updateDuration(((long) args[1]));
                    updateProgress(((long) args[0]));
                }
                // The secondary progress is applied even during a drag or gesture.
                updateSecondaryProgress(((long) args[2]));
                break;
            }
            default:
                break;
        }
    }

    private void updateSecondaryProgress(long progress) {
        if (seekBar == null) {
            return;
        }

        // Out-of-range values are ignored; for example, 90000 of 120000 gives 75 percent.
        if (progress >= 0 && progress <= duration) {
            float percent = progress / (float)duration;
            seekBar.setSecondaryProgress((int) (percent * 100));
        }
    }

    @Override
    protected void onAction(String name, Object... params) {
        super.onAction(name, params);

        if ("GestureSubView_slideStart".equals(name)
                || "action_gesture_seek_start".equals(name)) {
            // Starting a gesture freezes player updates until its end, which seeks to params[0].
            isGestureSeeking = true;
        } else if ("GestureSubView_slideEnd".equals(name)
                || "action_gesture_seek_end".equals(name)) {
            isGestureSeeking = false;
            video.seekTo((long) params[0]);
        } else if ("GestureSubView_slide".equals(name)
                || "action_gesture_seek_forward".equals(name)
                || "action_gesture_seek_backward".equals(name)) {
            updateProgress((long) params[0]); // 滑动时同步进度条
        }
    }

    /* UI interaction */

    private void updateProgress(long progress) {
        // Positions outside 0..duration are dropped. With the duration still 0, only 0 passes, and
        // 0/0f is NaN, which casts to 0 percent. Otherwise 30000 of 120000, for example, sets the
        // bar to 25.
        if (progress < 0 || progress > duration) {
            return;
        }

        // update seekbar
        if (seekBar != null) {
            float percent = progress / (float)duration;
            seekBar.setProgress((int) (percent * 100));
        }

        // update text
        if (currentTimeText != null) {
            date.setTime(progress);
            currentTimeText.setText(formatter.format(date));
        }

        if (totalTimeText != null) {
            date.setTime(duration);
            totalTimeText.setText(formatter.format(date));
        }
    }

    private void updateDuration(long duration) {
        if (this.duration == duration) {
            return;
        }
        if (duration <= 0) {
            return;
        }
        this.duration = duration;
        if (seekBar != null) {
            // The bar always holds percent, so its max is 100 whatever the duration; zero,
            // negative or unchanged durations are already skipped above.
            seekBar.setMax(100);
        }
    }


    /* initialization */

    private void bindViews() {
        currentTimeText = (TextView) view.findViewById(ResourceIds.Id.player_progress_text);
        totalTimeText = (TextView) view.findViewById(ResourceIds.Id.player_total_progress_text);
        seekBar = ((SeekBar) view.findViewById(ResourceIds.Id.player_progressbar));
    }

    private void bindSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 用户拖动时进度为0~100，换算成播放位置
                if (fromUser) {
                    // Converts percent back to a position: 40 with a duration of 120000 gives
                    // 48000, so a drag can only land on 1 percent steps, 1200 ms here.
                    int originProgress = (int) (progress * duration / 100);
                    updateProgress(originProgress); // 更新文字
                    dispatchAction("SeekBarSubView_track", (long) originProgress, duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops onProgress from moving the thumb while the finger is down.
                isTracking = true;
                dispatchAction("SeekBarSubView_track_start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;

                // No seek is issued when the event field holds onDestroy or onComplete; the
                // tracking flag has still been cleared above.
                if (event == IVideo.Event.onDestroy || event == IVideo.Event.onComplete) {
                    return;
                }

                dispatchAction("SeekBarSubView_track_stop");
                // The seek target uses the same percent-to-position formula as onProgressChanged.
                int targetPlayPostion = (int) (seekBar.getProgress() * duration / 100);
                video.seekTo(targetPlayPostion);
            }
        });
    }
}
