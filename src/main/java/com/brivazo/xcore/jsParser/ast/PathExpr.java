/*
 * Member access node in which target is the base expression and names holds the property names
 * applied after it. The chain is resolved by the visitor's visitPath.
 */
package com.brivazo.xcore.jsParser.ast;

import com.brivazo.xcore.jsParser.ExprVisitor;
import com.brivazo.xcore.jsParser.JSEngineRuntimeException;
import com.brivazo.xcore.jsParser.JSValue;

import java.util.List;

public class PathExpr extends Expr {
	public final Expr target;

	public final List<String> names;

	public PathExpr(List<String> names, Expr target) {
		this.names = names;
		this.target = target;
	}

	@Override
	public JSValue accept(ExprVisitor visitor,Object data) throws JSEngineRuntimeException  {
		return visitor.visitPath(this,data);
	}

}
