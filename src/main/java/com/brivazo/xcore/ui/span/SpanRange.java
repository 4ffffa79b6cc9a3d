/*
 * Holds a span and its range so it can later be attached to a SpannableStringBuilder.
 */
package com.brivazo.xcore.ui.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class SpanRange {


    protected int start;
    protected int end;
    protected Object span;

    public SpanRange(int start, int end, Object span) {
        this.start = start;
        this.end = end;
        this.span = span;
    }

    public void applySpan(SpannableStringBuilder sb) {
        // A range at 0 takes text inserted at its start; any other range takes text inserted at
        // its end.
        int flags = this.start == 0 ? Spanned.SPAN_INCLUSIVE_EXCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        sb.setSpan(this.span, this.start, this.end, flags);
    }
}
