/*
 * Ternary node holding condition, then and else subtrees. Which branch is evaluated is decided by
 * the visitor's visitConditional, to which accept delegates.
 */
package com.brivazo.xcore.jsParser.ast;

import com.brivazo.xcore.jsParser.ExprVisitor;
import com.brivazo.xcore.jsParser.JSEngineRuntimeException;
import com.brivazo.xcore.jsParser.JSValue;

public class ConditionalExpr extends Expr {
	public Expr condition;
	public Expr thenExpr;
	public Expr elseExpr;

	public ConditionalExpr(Expr condition, Expr thenExpr, Expr elseExpr) {
		this.condition = condition;
		this.thenExpr = thenExpr;
		this.elseExpr = elseExpr;
	}

	@Override
	public JSValue accept(ExprVisitor visitor,Object data) throws JSEngineRuntimeException  {

		return visitor.visitConditional(this,data);
	}

}
