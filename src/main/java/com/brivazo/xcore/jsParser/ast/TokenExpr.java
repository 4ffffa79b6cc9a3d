/*
 * Leaf node wrapping a single token, such as a literal, identifier or null. Its accept hands the
 * node straight to visitToken.
 */
package com.brivazo.xcore.jsParser.ast;

import com.brivazo.xcore.jsParser.ExprVisitor;
import com.brivazo.xcore.jsParser.JSValue;
import com.brivazo.xcore.jsParser.Token;

public class TokenExpr extends Expr {

	public Token token;

	public TokenExpr(Token token) {

		this.token = token;
	}

	@Override
	public JSValue accept(ExprVisitor visitor,Object data) {
		return visitor.visitToken(this,data);
	}

}
