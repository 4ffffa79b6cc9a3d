/*
 * Assignment node whose target token names what is assigned and whose value is the expression to
 * evaluate. autoType is an optional marker and stays null when the two-argument constructor is
 * used. Evaluation is handed to the visitor's visitAssign.
 */
package com.brivazo.xcore.jsParser.ast;

import com.brivazo.xcore.jsParser.ExprVisitor;
import com.brivazo.xcore.jsParser.JSAutoType;
import com.brivazo.xcore.jsParser.JSEngineRuntimeException;
import com.brivazo.xcore.jsParser.JSValue;
import com.brivazo.xcore.jsParser.Token;

public class AssignExpr extends Expr {

	public Token target;

	public JSAutoType autoType = null;
	public Expr value;

	public AssignExpr(Token variables, JSAutoType autoType, Expr value) {
		this.autoType = autoType;
		this.value = value;
		this.target = variables;
	}

	public AssignExpr(Token variables, Expr value) {
		this.target = variables;
		this.value = value;
	}

	@Override
	public JSValue accept(ExprVisitor visitor,Object data) throws JSEngineRuntimeException  {
		return visitor.visitAssign(this,data);
	}

}
