/*
 * Represents one lexical token as a type tag plus whichever payload its constructor sets. The
 * payload is text for identifiers and strings, a number, a boolean, or the single character for
 * punctuation and one-character operators.
 */
package com.brivazo.xcore.jsParser;

public class Token {
	public JSTokenType type;
	String text;
	Double numValue;
	Boolean boolValue;
	Character charValue;
	
	Token(JSTokenType type,String text){
		this.type=type;
		this.text=text;
	}
	
	public Token(Double num) {
		this.type=JSTokenType.Token_Num;
		this.numValue=num;
	}
	
	public Token(Boolean bool) {
		this.type=JSTokenType.Token_Bool;
		this.boolValue=bool;
	}
	
	public Token(Character ch) {
		this.type=JSTokenType.Token_Char;
		this.charValue=ch;
	}
	
	public Token(JSTokenType type) {
		this.type=type;
	}
	
	public boolean matchesChar(Character tokenType) {
		return this.type==JSTokenType.Token_Char&&this.charValue==tokenType;
	}
}
