/*
 * Lays out one equal-width button for each known channel id, in the order of the given array, with
 * an icon of 45dp above a 12sp label. A tap passes the button's channel id to the listener. Ids
 * other than 1, 2, 4 and 99 get no button.
 */
package com.brivazo.base.utils.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronex.utils.ScreenUtils;
import com.brivazo.shareui.R;

/**
 * The row of channel buttons under a share card (QQ 1, WeChat 2, Moments 4, save 99), each
 * reporting its channel when tapped.
 */
public class MGShareBtnsView extends LinearLayout {

    public interface OnChannelClickListener {
        void onChannelClick(int channel);
    }

    public MGShareBtnsView(Context context, int[] channels, final OnChannelClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xffffffff);
        ScreenUtils screen = ScreenUtils.getInstance(context);
        // 12dp above and below the buttons, none at the sides.
        int padding = screen.dpToPx(12);
        setPadding(0, padding, 0, padding);
        for (final int channel : channels) {
            int icon;
            int text;
            switch (channel) {
                case 1:
                    icon = R.drawable.share_qq_bg;
                    text = R.string.share_qq_text;
                    break;
                case 2:
                    icon = R.drawable.share_wechat_bg;
                    text = R.string.share_wechat_text;
                    break;
                case 4:
                    icon = R.drawable.share_friend_bg;
                    text = R.string.share_friendcicle_text;
                    break;
                case 99:
                    icon = R.drawable.share_save_bg;
                    text = R.string.share_save_text;
                    break;
                // An unknown id is skipped and leaves no gap; for example {1, 3, 99} gives two
                // buttons, QQ and save.
                default:
                    continue;
            }
            TextView button = new TextView(context);
            Drawable drawable = context.getResources().getDrawable(icon);
            // setCompoundDrawables draws with the drawable's own bounds, so without them the icon
            // would not show; here it is a 45dp square.
            drawable.setBounds(0, 0, screen.dpToPx(45), screen.dpToPx(45));
            button.setCompoundDrawables(null, drawable, null, null);
            button.setCompoundDrawablePadding(screen.dpToPx(6));
            button.setText(text);
            // The size is in sp, the unit setTextSize uses when none is given.
            button.setTextSize(12);
            button.setTextColor(0xff333333);
            button.setGravity(Gravity.CENTER_HORIZONTAL);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the buttons still show, but taps do nothing.
                    if (listener != null) {
                        listener.onChannelClick(channel);
                    }
                }
            });
            // A width of 0 with weight 1 shares the row's width equally; with three buttons each
            // takes a third.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
