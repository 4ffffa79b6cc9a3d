/*
 * Declares one evaluation callback per kind of syntax tree node. Each node's accept method calls
 * the matching visit method and passes through a data object supplied by the caller. Each callback
 * returns the computed JSValue.
 */
package com.brivazo.xcore.jsParser;

import com.brivazo.xcore.jsParser.ast.AssignExpr;
import com.brivazo.xcore.jsParser.ast.BinaryExpr;
import com.brivazo.xcore.jsParser.ast.ConditionalExpr;
import com.brivazo.xcore.jsParser.ast.PairExpr;
import com.brivazo.xcore.jsParser.ast.PathExpr;
import com.brivazo.xcore.jsParser.ast.TokenExpr;

public abstract class ExprVisitor {

	/**
	 * visitToken is the only callback that declares no checked exception, so evaluating a leaf
	 * cannot raise JSEngineRuntimeException.
	 */
	public abstract JSValue visitToken(TokenExpr expr, Object data) ;
	
	public abstract JSValue visitPath(PathExpr expr, Object data) throws JSEngineRuntimeException;
	
	public abstract JSValue visitBinary(BinaryExpr expr, Object data) throws JSEngineRuntimeException;
	
	public abstract JSValue visitPair(PairExpr expr, Object data) throws JSEngineRuntimeException;
	
	public abstract JSValue visitConditional(ConditionalExpr expr, Object data) throws JSEngineRuntimeException;
	
	public abstract JSValue visitAssign(AssignExpr expr, Object data) throws JSEngineRuntimeException;
}
