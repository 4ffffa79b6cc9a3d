package com.brivazo.xcore.ui.nodeimpl.listener;

import android.view.MotionEvent;
import android.view.View;

import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * A tap on an input that has no focus yet reports focus, and lets the blur-and-change listener
 * remember the text it starts from.
 */
public class FocusEventListener implements View.OnTouchListener {
    private final ShadowNode node;
    private final BlurAndChangeEventListener blurAndChange;
    private final EventHandler handler;
    private boolean enableFocus;

    public FocusEventListener(ShadowNode node, BlurAndChangeEventListener blurAndChange, EventHandler handler) {
        this.node = node;
        this.blurAndChange = blurAndChange;
        this.handler = handler;
    }

    public void setEnableFocus(boolean enable) {
        enableFocus = enable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !v.hasFocus() && node != null) {
            blurAndChange.onFocusChange(v, true);
            if (enableFocus) {
                handler.send(EventHandlerType.FOCUS_EVENT_TYPE, null);
            }
        }
        return false;
    }
}
