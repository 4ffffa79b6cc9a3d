/*
 * Immutable binary operation node that holds both operand subtrees and the operator token. Operand
 * order and any short-circuiting are left to the visitor's visitBinary.
 */
package com.brivazo.xcore.jsParser.ast;

import com.brivazo.xcore.jsParser.ExprVisitor;
import com.brivazo.xcore.jsParser.JSEngineRuntimeException;
import com.brivazo.xcore.jsParser.JSValue;
import com.brivazo.xcore.jsParser.Token;

public class BinaryExpr extends Expr {

	public final Expr left;
	public final Expr right;
	public final Token operator;

	public BinaryExpr(Expr left, Expr right, Token operator) {
		this.left = left;
		this.right = right;
		this.operator = operator;

	}

	@Override
	public JSValue accept(ExprVisitor visitor,Object data) throws JSEngineRuntimeException {
		return visitor.visitBinary(this,data);
	}

}
