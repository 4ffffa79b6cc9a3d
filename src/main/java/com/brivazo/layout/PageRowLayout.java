package com.brivazo.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import android.widget.TextView;

import com.brivazo.appmate.AppmateResources;

/**
 * An AppMate page row: a title on the left and a subtitle on the right (row_page_ly).
 */
public class PageRowLayout extends FrameLayout {

    public final TextView titleTv;
    public final TextView subTitleTv;

    public PageRowLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(AppmateResources.LayoutRes.row_page_ly, this, true);
        titleTv = (TextView) findViewById(AppmateResources.IdRes.row_title);
        subTitleTv = (TextView) findViewById(AppmateResources.IdRes.row_subtitle);
    }
}
