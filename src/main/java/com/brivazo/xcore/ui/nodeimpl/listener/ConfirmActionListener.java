/*
 * Turns every editor action on an input into a "confirm" event posted through the input's proxy.
 */
package com.brivazo.xcore.ui.nodeimpl.listener;

import android.view.KeyEvent;
import android.widget.TextView;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.xcore.ui.nodeimpl.input.InputNodeImplProxy;

/**
 * The keyboard's action key (go, search, send, ...) sends "confirm" with the text and the
 * confirm type.
 */
public class ConfirmActionListener implements TextView.OnEditorActionListener {
    private final InputNodeImplProxy proxy;

    public ConfirmActionListener(InputNodeImplProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        JSEvent confirm = new JSEvent("confirm");
        confirm.setProperty("value", v.getText().toString());
        confirm.setProperty("confirmType", proxy.getConfirmType());
        proxy.postEvent("confirm", confirm);
        // Returning true marks the action handled, so the TextView's default action handling does
        // not also run. Every actionId is treated alike.
        return true;
    }
}
