/*
 * Node joining two subexpressions, left and right, with no operator token. The visitor's visitPair
 * decides how they combine.
 */
package com.brivazo.xcore.jsParser.ast;

import com.brivazo.xcore.jsParser.ExprVisitor;
import com.brivazo.xcore.jsParser.JSEngineRuntimeException;
import com.brivazo.xcore.jsParser.JSValue;

public class PairExpr extends Expr {

	public Expr left;

	public Expr right;

	public PairExpr(Expr left, Expr right) {
		this.left = left;
		this.right = right;

	}

	@Override
	public JSValue accept(ExprVisitor visitor,Object data) throws JSEngineRuntimeException  {
		return visitor.visitPair(this,data);
	}

}
