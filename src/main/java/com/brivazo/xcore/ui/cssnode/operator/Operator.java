package com.brivazo.xcore.ui.cssnode.operator;

/**
 * An operation a CSS node sends to its shadow node and native view; each node kind lists its
 * own in an enum.
 */
public interface Operator {
}
