/*
 * Shows a volume overlay during a volume gesture. Start reveals it, and each adjust action sets
 * the video volume, picks the mute or volume icon and redraws a clip drawable's fill level. End
 * hides the overlay. It uses the same layout as the brightness overlay, and only the icon differs.
 */
package com.brivazo.videoplayer.component;

import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.R;
import com.brivazo.videoplayer.VideoContext;

@PlayerFeatures(tags = {
        "action_gesture_adjust_volume_start",
        "action_gesture_adjust_volume",
        "action_gesture_adjust_volume_end",
})
public class GestureVolumeComponent extends GestureComponent {
    private ClipDrawable levelDrawable;
    private ImageView iconView;
    private ImageView valueView;

    @Override
    public void attach(VideoContext playerContext) {
        super.attach(playerContext);
        inflateView(R.layout.subview_gesture_volume_brightness);
        initViews();
    }

    private void initViews() {
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        iconView.setBackgroundResource(R.drawable.videoplayer_gesture_ic_volume);
        valueView = (ImageView) view.findViewById(R.id.iv_value);
        // The layout's value image must hold a ClipDrawable, otherwise this cast throws during
        // attach.
        levelDrawable = (ClipDrawable) valueView.getDrawable();
    }

    @Override
    protected void onAction(String action, Object... params) {
        super.onAction(action, params);
        final int maxLevel = 10000;
        switch (action) {
            case "action_gesture_adjust_volume_start":
                view.setVisibility(View.VISIBLE);
                break;

            case "action_gesture_adjust_volume":
                // The first parameter must be a boxed Float; any other type fails this cast.
                float value = (float) params[0];

                video.setVolume(value);
                // Only an exact zero shows the mute icon; any other value, however small, keeps
                // the volume icon.
                if (value == 0) {
                    iconView.setBackgroundResource(R.drawable.videoplayer_gesture_ic_mute);
                } else {
                    iconView.setBackgroundResource(R.drawable.videoplayer_gesture_ic_volume);
                }

                // snap to steps of 714 and keep within the drawable's level range
                int level = Math.round((int) (value * maxLevel / 1 / 714) * 714f);

                // Worked example: 0.3 gives 3000 / 714 ≈ 4.2, cut to 4, times 714 = 2856. Negative
                // results and values of about 1.071 and above are clamped to 0 and 10000.
                if (level < 0) {
                    level = 0;
                } else if (level > maxLevel) {
                    level = maxLevel;
                }

                levelDrawable.setLevel(level);
                break;

            case "action_gesture_adjust_volume_end":
                view.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
}
