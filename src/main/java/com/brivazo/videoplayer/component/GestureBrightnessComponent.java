/*
 * Shows a brightness overlay during a brightness gesture. A start action makes the inflated
 * overlay visible, and each adjust action passes the value to the video and redraws a clip
 * drawable's fill level. An end action hides the overlay. attach must run first so the view and
 * drawable exist.
 */
package com.brivazo.videoplayer.component;

import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.R;
import com.brivazo.videoplayer.VideoContext;

@PlayerFeatures(tags = {
        "action_gesture_adjust_brightness_start",
        "action_gesture_adjust_brightness",
        "action_gesture_adjust_brightness_end",
})
public class GestureBrightnessComponent extends GestureComponent {
    private ImageView icon;
    private ImageView valueView;
    private ClipDrawable levelDrawable;

    @Override
    public void attach(VideoContext playerContext) {
        super.attach(playerContext);
        inflateView(R.layout.subview_gesture_volume_brightness);
        initViews();
    }

    @Override
    protected void onAction(String action, Object... params) {
        super.onAction(action, params);
        final int maxLevel = 10000;
        switch (action) {
            case "action_gesture_adjust_brightness_start":
                view.setVisibility(View.VISIBLE);
                break;

            case "action_gesture_adjust_brightness":
                // The first parameter must be a boxed Float; any other type fails this cast.
                float value = (float) params[0];
                video.setBrightness(value);
                // snap to steps of 714 and keep within the drawable's level range
                int level = Math.round((int) (value * maxLevel / 1 / 714) * 714f);

                // Worked example: 0.5 gives 5000 / 714 ≈ 7.003, cut to 7, times 714 = 4998, and
                // 1.0 gives 9996. Clamping only changes negative results and values of about 1.071
                // and above.
                if (level < 0) {
                    level = 0;
                } else if (level > maxLevel) {
                    level = maxLevel;
                }
                levelDrawable.setLevel(level);
                break;

            case "action_gesture_adjust_brightness_end":
                view.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    private void initViews() {
        icon = (ImageView) view.findViewById(R.id.iv_icon);
        icon.setBackgroundResource(R.drawable.videoplayer_gesture_ic_brightness);
        valueView = (ImageView) view.findViewById(R.id.iv_value);
        // The layout's value image must hold a ClipDrawable, otherwise this cast throws during
        // attach.
        levelDrawable = (ClipDrawable) valueView.getDrawable();
    }
}
