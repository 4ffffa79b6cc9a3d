package com.brivazo.xcore.ui.nodeimpl.operator;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.xcore.ui.cssnode.CSSBaseNode;

/**
 * One report from a native view (an event, a new size, new arguments) for its CSS node, made on
 * the main thread and run on the JS thread.
 */
public class ImplOperator {
    final ImplOperatorType type;
    final CSSBaseNode node;
    final Object[] args;

    public ImplOperator(ImplOperatorType type, CSSBaseNode node, Object... args) {
        this.type = type;
        this.node = node;
        this.args = args;
    }

    /** Runs the report; an event is released once its listeners have had it. */
    public void execute() {
        node.execute(type, args);
        for (Object arg : args) {
            if (arg instanceof JSEvent) {
                ((JSEvent) arg).setNativeTarget(0);
            }
        }
    }
}
