/*
 * Token kinds that the parser and evaluator switch on. Punctuation is matched by character
 * instead.
 */
package com.brivazo.xcore.jsParser;

public enum JSTokenType {
	Token_Num,
	Token_Bool,
	Token_Char,
	Token_String,
	Token_Id,
	Token_Null,
	Token_And,
	Token_Or,
	Token_Equal,
	Token_NotEqual,
	Token_LessEqual,
	Token_GreaterEqual,
	Token_FOR,
	TOKEN_IN
}
