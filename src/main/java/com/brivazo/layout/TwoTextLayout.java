/*
 * Inflates log_row_ly as a child of this FrameLayout and keeps its title and subtitle views in
 * final fields, set once in the constructor, for callers to fill in each log row.
 */
package com.brivazo.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import android.widget.TextView;

import com.brivazo.appmate.AppmateResources;

/**
 * An AppMate log row: a title over a subtitle (log_row_ly).
 */
public class TwoTextLayout extends FrameLayout {

    public final TextView titleTv;
    public final TextView subTitleTv;

    public TwoTextLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(AppmateResources.LayoutRes.log_row_ly, this, true);
        titleTv = (TextView) findViewById(AppmateResources.IdRes.row_title);
        subTitleTv = (TextView) findViewById(AppmateResources.IdRes.row_subtitle);
    }
}
