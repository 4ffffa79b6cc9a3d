package com.brivazo.xcore.ui.nodeimpl.operator;

public enum ImplOperatorType {
    /** args: the event name, then a JSEvent or an argument array. */
    IMPL_OP_DISPATCH_EVENT,
    /** args: the body's new Size2D. */
    IMPL_OP_UPDATE_BODY_SIZE,
    /** args: a name such as "scroll", then an argument array. */
    IMPL_OP_UPDATE_ARGUMENTS
}
