/*
 * Character span that sets an absolute text size in pixels and switches fake-bold on or off for
 * the covered text.
 */
package com.brivazo.videoplayer.component.goods;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class SizedBoldSpan extends CharacterStyle {
    private final float size;
    private final boolean bold;

    public SizedBoldSpan(float size, boolean bold) {
        this.size = size;
        this.bold = bold;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (ds.getTextSize() != size) {
            ds.setTextSize(size);
        }
        // Always applied, so false clears any fake bold set by an outer span.
        ds.setFakeBoldText(bold);
    }
}
