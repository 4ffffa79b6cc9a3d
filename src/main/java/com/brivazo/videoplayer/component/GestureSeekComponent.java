/*
 * Shows a seek overlay during a seek gesture. Start reveals it, and each forward or backward step
 * swaps the direction icon and prints the gesture position against the video's total time. End
 * seeks the video to the final position and hides the overlay. Both times go through one shared
 * Date and formatter, and each string is produced before the Date is reset.
 */
package com.brivazo.videoplayer.component;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.R;
import com.brivazo.videoplayer.VideoContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Component for gesture of seek forward and backward
 */
@PlayerFeatures(tags = {
        "action_gesture_seek_start",
        "action_gesture_seek_forward",
        "action_gesture_seek_backward",
        "action_gesture_seek_end",
})
public class GestureSeekComponent extends GestureComponent {
    // Reused for both the position and the total on every update.
    private final Date date = new Date();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    {
        // UTC formats a millisecond count as a plain duration with no local zone offset added, so
        // 125000 ms prints 02:05; only minutes and seconds appear.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private ImageView iconView;
    private TextView timeView;

    @Override
    public void attach(VideoContext playerController) {
        super.attach(playerController);
        super.attach(playerController);
        inflateView(R.layout.subview_gesture_playtime);
        initViews();
    }

    private void initViews() {
        iconView = (ImageView) view.findViewById(R.id.iv_playtime);
        timeView = (TextView) view.findViewById(R.id.tv_playtime);
    }

    @Override
    protected void onAction(String action, Object... params) {
        super.onAction(action, params);
        switch (action) {
            case "action_gesture_seek_start":
                view.setVisibility(View.VISIBLE);
                break;

            case "action_gesture_seek_forward":
            case "action_gesture_seek_backward":
                Log.d("PlayGestureTimeTipCompo", "performNotify: " + action);
                if (action.equals("action_gesture_seek_forward")) {
                    iconView.setBackgroundResource(R.drawable.videoplayer_gesture_ic_forward);
                } else {
                    iconView.setBackgroundResource(R.drawable.videoplayer_gesture_ic_backward);
                }
                // The position must be a boxed Long in milliseconds, as Date.setTime expects.
                long position = (long) params[0];
                date.setTime(position);
                String playedTime = dateFormat.format(date);
                date.setTime(video.getTotalTime());
                String total = dateFormat.format(date);

                timeView.setText(playedTime + " / " + total);
                break;

            case "action_gesture_seek_end":
                // The seek itself happens only here, using the last position as a boxed Long;
                // forward and backward steps only update the text.
                video.seekTo((long) params[0]);
                view.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
}
