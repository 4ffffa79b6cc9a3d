/*
 * Sets a line's height to a fixed value by adjusting the font metrics that the layout passes in,
 * keeping the text vertically centered.
 */
package com.brivazo.xcore.ui.span;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class FixedLineHeightSpan implements LineHeightSpan {

    private int height = -1;

    public FixedLineHeightSpan() {
    }

    public FixedLineHeightSpan(int height) {
        this.height = height;
    }

    @Override
    public void chooseHeight(CharSequence charSequence, int start, int end,
            int spanstartv, int lineHeight, Paint.FontMetricsInt fmi) {

        fmi.ascent = fmi.top + (fmi.bottom - fmi.descent);

        // Spread the remaining height evenly above and below the text
        if (this.height != -1) {
            int span = fmi.descent - fmi.ascent;
            // A height of 60 and a span of 40 give a padding of 10 on each side; an odd leftover
            // unit is dropped.
            int padding = (this.height - span) / 2;
            fmi.descent += padding;
            fmi.ascent -= padding;

        }
    }
}
