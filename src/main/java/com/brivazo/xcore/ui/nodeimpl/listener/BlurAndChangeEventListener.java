/*
 * Keeps an input's text from when it gains focus and, on blur, sends blur and, if the text
 * differs, change through the EventHandler.
 */
package com.brivazo.xcore.ui.nodeimpl.listener;

import android.view.View;
import android.widget.TextView;

/**
 * On losing focus an input reports blur, and change when its text differs from the text it had.
 */
public class BlurAndChangeEventListener implements View.OnFocusChangeListener {
    private final EventHandler handler;
    private String originText;

    public BlurAndChangeEventListener(EventHandler handler) {
        this.handler = handler;
    }

    public void setOriginText(String text) {
        originText = text == null ? "" : text;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A view that is not a TextView counts as having the text "".
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (hasFocus) {
            originText = text;
            return;
        }
        handler.send(EventHandlerType.BLUR_EVENT_TYPE, text);
        // A null baseline means none was recorded yet, so no change is sent.
        if (originText != null && !originText.equals(text)) {
            handler.send(EventHandlerType.CHANGE_EVENT_TYPE, text);
        }
        // Updating the baseline keeps a second blur without edits from sending change again.
        originText = text;
    }
}
