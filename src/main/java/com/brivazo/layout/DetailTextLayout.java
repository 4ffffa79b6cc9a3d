/*
 * Inflates detail_log_row_ly into this FrameLayout and keeps its title and detail text views as
 * public fields for callers to fill; both ids must be in that layout, since findViewById returns
 * null otherwise.
 */
package com.brivazo.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import android.widget.TextView;

import com.brivazo.appmate.AppmateResources;

/**
 * An AppMate detail row: a title over the full detail text (detail_log_row_ly).
 */
public class DetailTextLayout extends FrameLayout {

    public final TextView titleTv;
    public final TextView subTitleTv;

    public DetailTextLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(AppmateResources.LayoutRes.detail_log_row_ly, this, true);
        titleTv = (TextView) findViewById(AppmateResources.IdRes.log_detail_title);
        subTitleTv = (TextView) findViewById(AppmateResources.IdRes.log_detail_text);
    }
}
