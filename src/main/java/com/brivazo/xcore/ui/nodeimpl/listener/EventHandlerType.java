package com.brivazo.xcore.ui.nodeimpl.listener;

/**
 * The messages an input's {@link EventHandler} handles; the ordinal is the message's what.
 */
public enum EventHandlerType {
    FOCUS_EVENT_TYPE,
    BLUR_EVENT_TYPE,
    CHANGE_EVENT_TYPE
}
