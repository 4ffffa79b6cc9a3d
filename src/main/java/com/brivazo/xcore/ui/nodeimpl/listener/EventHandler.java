/*
 * Queues an input's focus, blur and change reports as messages on the main looper. There,
 * handleMessage turns each report whose flag is on into a JSEvent dispatched on the node.
 */
package com.brivazo.xcore.ui.nodeimpl.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * Sends an input's focus, blur and change events to its node, each only once JS listens for it.
 * A change message carries the new text.
 */
public class EventHandler extends Handler {
    private final ShadowNode node;
    private boolean enableFocus;
    private boolean enableBlur;
    private boolean enableChange;

    public EventHandler(ShadowNode node) {
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread
        // calls send.
        super(Looper.getMainLooper());
        this.node = node;
    }

    public void setEnableFocus(boolean enable) {
        enableFocus = enable;
    }

    public void setEnableBlur(boolean enable) {
        enableBlur = enable;
    }

    public void setEnableChange(boolean enable) {
        enableChange = enable;
    }

    public void send(EventHandlerType type, Object value) {
        // The enum ordinal travels as msg.what and is turned back into the enum with values() in
        // handleMessage.
        sendMessage(obtainMessage(type.ordinal(), value));
    }

    @Override
    public void handleMessage(Message msg) {
        EventHandlerType type = EventHandlerType.values()[msg.what];
        JSEvent event;
        // The enable flags are read when the message is handled, not when it was sent, so a flag
        // turned off in between drops the queued event.
        if (type == EventHandlerType.FOCUS_EVENT_TYPE && enableFocus) {
            event = new JSEvent("focus");
        } else if (type == EventHandlerType.BLUR_EVENT_TYPE && enableBlur) {
            event = new JSEvent("blur");
        } else if (type == EventHandlerType.CHANGE_EVENT_TYPE && enableChange) {
            event = new JSEvent("change");
            // The value is whatever object the sender passed with the change message.
            event.setProperty("value", msg.obj);
        } else {
            return;
        }
        node.dispatchEvent(event.type, event);
    }
}
