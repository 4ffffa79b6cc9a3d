/*
 * Inflates row_input_ly as this FrameLayout's child and exposes its title view and input field;
 * attaching during inflation is what lets the findViewById calls below find both ids.
 */
package com.brivazo.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.brivazo.appmate.AppmateResources;

/**
 * An AppMate text field row: a title and a one-line input (row_input_ly).
 */
public class TextFieldLayout extends FrameLayout {

    public final TextView titleTv;
    public final EditText inputEt;

    public TextFieldLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(AppmateResources.LayoutRes.row_input_ly, this, true);
        titleTv = (TextView) findViewById(AppmateResources.IdRes.row_title);
        inputEt = (EditText) findViewById(AppmateResources.IdRes.row_input);
    }
}
