/*
 * Base of every syntax tree node. Each subclass implements accept by calling its own visit method
 * on the visitor.
 */
package com.brivazo.xcore.jsParser.ast;

import com.brivazo.xcore.jsParser.ExprVisitor;
import com.brivazo.xcore.jsParser.JSEngineRuntimeException;
import com.brivazo.xcore.jsParser.JSValue;

public abstract class Expr {

	public abstract JSValue accept(ExprVisitor visitor,Object data) throws  JSEngineRuntimeException;
}
