package com.brivazo.xcore.ui.cssnode.operator;

public enum NodeOperatorType {
    /** Run an action on the shadow node and its view. */
    NODE_OP_ACTION,
    /** Store an attribute on the shadow node and tell its view. */
    NODE_OP_SET_ATTR
}
