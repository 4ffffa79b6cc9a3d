/*
 * Shows a punch card's count with a "Day " prefix, colored by the card type passed to setCount.
 * Types 1, 2 and 3 get green, orange and blue, and every other value falls to yellow.
 */
package com.brivazo.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The punch card's day count ("Day 12"), in the color of the card's type (0 yellow, 1 green, 2
 * orange, 3 blue, others yellow).
 */
public class PunchCardCountView extends TextView {

    public PunchCardCountView(Context context) {
        super(context);
    }

    /**
     * Only this constructor, used when inflating from a layout, centers the text; a view built in
     * code keeps the default gravity.
     */
    public PunchCardCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setCount(String count, int type) {
        setText("Day " + count);
        switch (type) {
            case 1:
                setTextColor(Color.rgb(0x3C, 0xB3, 0x71));
                break;
            case 2:
                setTextColor(Color.rgb(0xFF, 0x7F, 0x3F));
                break;
            case 3:
                setTextColor(Color.rgb(0x4A, 0x90, 0xE2));
                break;
            default:
                // Covers type 0 and any unknown type alike, so setCount("3", 7) shows "Day 3" in
                // the same yellow as type 0.
                setTextColor(Color.rgb(0xF5, 0xA6, 0x23));
                break;
        }
    }
}
