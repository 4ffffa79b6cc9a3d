/*
 * Kinds of evaluated value. JSExpression.raw unwraps each one to a plain Java object, and Null to
 * null.
 */
package com.brivazo.xcore.jsParser;

public enum JSValueType {
	Value_String,
	Value_Num,
	Value_Bool,
	Value_Null,
	Value_Map,
	Value_List
}
