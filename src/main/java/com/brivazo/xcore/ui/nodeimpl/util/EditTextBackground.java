/*
 * A Drawable for an input's background that paints through a RoundBackgroundUtil: setDrawAttr
 * copies a node's drawing attributes and position into it and requests a redraw, and draw paints
 * the background fill and then the border.
 */
package com.brivazo.xcore.ui.nodeimpl.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * An input's background: its node's background colour, rounded corners and border.
 */
public class EditTextBackground extends Drawable {
    private final RoundBackgroundUtil round = new RoundBackgroundUtil();

    public void setDrawAttr(ShadowNode node) {
        if (node == null) {
            return;
        }
        round.setDrawAttr(node);
        round.syncPosition(node);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        round.drawBackground(canvas);
        // The border is drawn second so that it lies on top of the fill.
        round.drawBorder(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
