package com.brivazo.xcore.jsParser;

/**
 * The declaration keyword of an assignment ("let a = b"), if any.
 */
public enum JSAutoType {
	Var,
	Let,
	Const;

	static JSAutoType of(String word) {
		for (JSAutoType type : values()) {
			if (type.name().toLowerCase().equals(word)) {
				return type;
			}
		}
		return null;
	}
}
