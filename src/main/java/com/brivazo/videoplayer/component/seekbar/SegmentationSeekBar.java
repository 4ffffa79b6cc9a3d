/*
 * Draws the goods ranges over a standard SeekBar's track as 4 px tall bars centred on its height.
 * Each bar's ends are its 0 to 1 fractions scaled to the track width inside the padding.
 * setSegments copies the given list and redraws.
 */
package com.brivazo.videoplayer.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar that marks time ranges (the goods segments) on its track.
 */
public class SegmentationSeekBar extends SeekBar {
    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Segment> segments = new ArrayList<>();

    public SegmentationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        segmentPaint.setColor(Color.parseColor("#FFFFC107"));
    }

    /**
     * A null list clears the marks.
     */
    public void setSegments(List<Segment> segments) {
        // The list is copied, so later changes to the caller's list don't show until setSegments
        // is called again.
        this.segments.clear();
        if (segments != null) {
            this.segments.addAll(segments);
        }
        invalidate();
    }

    /**
     * This is the bar's own list, not a copy.
     */
    public List<Segment> getSegments() {
        return segments;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        // Example: a view 300 wide with padding 10 on each side has a 280 px track, so a 0.3 to
        // 0.4 segment spans x 94 to 122.
        int width = getWidth() - left - getPaddingRight();
        float top = getHeight() / 2f - 2;
        for (Segment segment : segments) {
            canvas.drawRect(left + width * segment.start, top, left + width * segment.end, top + 4, segmentPaint);
        }
    }

    /**
     * A range as fractions of the whole length, e.g. 0.3 to 0.4.
     */
    public static class Segment {
        public final float start;
        public final float end;

        public Segment(float start, float end) {
            this.start = start;
            this.end = end;
        }
    }
}
