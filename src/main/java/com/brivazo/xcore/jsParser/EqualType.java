package com.brivazo.xcore.jsParser;

/**
 * Result of comparing two values: Larger and Less only for numbers.
 */
public enum EqualType {
	Equal,
	NotEqual,
	Larger,
	Less
}
