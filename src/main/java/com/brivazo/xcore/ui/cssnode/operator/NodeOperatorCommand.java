package com.brivazo.xcore.ui.cssnode.operator;

import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * One queued operation for a shadow node, made on the JS thread and run on the main thread.
 */
public class NodeOperatorCommand {
    private final NodeOperatorType type;
    private final ShadowNode node;
    private final Operator operator;
    private final Object[] args;

    public NodeOperatorCommand(NodeOperatorType type, ShadowNode node, Operator operator, Object[] args) {
        this.type = type;
        this.node = node;
        this.operator = operator;
        this.args = args;
    }

    public void execute() {
        node.dispatchOperator(type, operator, args);
    }
}
