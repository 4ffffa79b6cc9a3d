package com.brivazo.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.base.utils.ImLoginManager;
import com.brivazo.resources.R;

/**
 * The IM entry of a page's navigation bar: a white (style 1) or grey (style 2) contact icon with
 * the unread count that {@link ImLoginManager} reports, or a red dot past 99. It listens from its
 * creation until {@link #destroy()}.
 */
public class ContactView extends FrameLayout implements ImLoginManager.LoginStateListener {

    public static final int STYLE_WHITE = 1;
    public static final int STYLE_GREY = 2;

    private final View redDot;
    private final TextView unreadCount;

    public ContactView(Context context, int style) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.contact_with_red_dot_view, this, true);
        ImageView icon = (ImageView) findViewById(R.id.contact_btn);
        icon.setImageResource(style == STYLE_WHITE ? R.drawable.contact_image_white : R.drawable.contact_image_grey);
        redDot = findViewById(R.id.redRot);
        unreadCount = (TextView) findViewById(R.id.unread_count_notify);
        ImLoginManager.getInstance().init(context);
        ImLoginManager.getInstance().addLoginStateListener(this);
    }

    /** Stops listening; the IM state is released with the last view that used it. */
    public void destroy() {
        ImLoginManager.getInstance().removeLoginStateListener(this);
        ImLoginManager.getInstance().release();
    }

    @Override
    public void onConnected() {
        showCount(0);
    }

    @Override
    public void onUnreadCount(int count) {
        showCount(count);
    }

    @Override
    public void onError() {
        showCount(0);
    }

    @Override
    public void onReset() {
        showCount(0);
    }

    private void showCount(int count) {
        unreadCount.setVisibility(count > 0 && count <= 99 ? VISIBLE : GONE);
        unreadCount.setText(String.valueOf(count));
        redDot.setVisibility(count > 99 ? VISIBLE : GONE);
    }
}
