/*
 * Draws a pill-shaped switch and keeps its state in one field. A click flips the state through
 * performClick and then tells the listener, while setStatus only stores the state and redraws.
 * onDraw derives the track radius and the knob position from the view's current size.
 */
package com.brivazo.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (green when on, grey when off) with a white knob at the
 * matching end. A click flips it and tells the OnStatusChangeListener; setStatus does not.
 */
public class SwitchButton extends View {

    public enum STATUS {
        ON, OFF
    }

    public interface OnStatusChangeListener {
        void onChange(STATUS status);
    }

    private static final int ON_COLOR = Color.parseColor("#4CAF50");
    private static final int OFF_COLOR = Color.parseColor("#E6E6E6");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private STATUS status = STATUS.OFF;
    private OnStatusChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so taps reach performClick.
        setClickable(true);
    }

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
        invalidate();
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The new status is set before the listener is called, so the listener hears the state the
        // switch now shows.
        setStatus(status == STATUS.ON ? STATUS.OFF : STATUS.ON);
        if (listener != null) {
            listener.onChange(status);
        }
        // super.performClick still runs any OnClickListener and the accessibility event after the
        // flip.
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height makes the track ends semicircles; for a 100×40 view the radius is 20,
        // and the knob's centre sits at x=80 when on or x=20 when off, with radius 17.
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(status == STATUS.ON ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = status == STATUS.ON ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius - 3, paint);
    }
}
