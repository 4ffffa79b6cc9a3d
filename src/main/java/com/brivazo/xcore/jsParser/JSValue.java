/*
 * Holds a dynamically typed runtime value as a type tag plus one payload field per kind, and the
 * constructors set only the field that matches the tag. The Object constructor maps plain Java
 * maps, lists, boxed numbers, booleans and strings onto these tags. compare, toBoolean and
 * toString switch on the tag to give loosely JavaScript-like comparison, truthiness and text.
 */
package com.brivazo.xcore.jsParser;

import java.util.List;
import java.util.Map;

public class JSValue {
	public JSValueType type;
	public Double numValue;
	public Boolean boolValue;
	public String strValue;
	public Map<String,Object> mapValue;
	public List<Object> listValue;

	public JSValue(String value) {
		this.type=JSValueType.Value_String;
		this.strValue=value;
	}
	
	public JSValue(Double value) {
		this.type=JSValueType.Value_Num;
		this.numValue=value;
	}
	
	public JSValue(Boolean value) {
		this.type=JSValueType.Value_Bool;
		this.boolValue=value;
	}
	
	/**
	 * Leaves every payload null, which suits tags such as Value_Null whose meaning is carried by
	 * the tag alone.
	 */
	public JSValue(JSValueType valueType) {
		this.type=valueType;
	}
	
	@SuppressWarnings("unchecked")
	public JSValue(Object value) {
		if(value instanceof Map){
			this.type=JSValueType.Value_Map;
			this.mapValue=(Map<String, Object>) value;
		}else if(value instanceof Integer||value instanceof Long||value instanceof Float){
			this.type=JSValueType.Value_Num;
			this.numValue=Double.parseDouble(String.valueOf(value));
		}else if(value instanceof Double){
			this.type=JSValueType.Value_Num;
			this.numValue=(Double) value;
		}else if(value instanceof Boolean){
			this.type=JSValueType.Value_Bool;
			this.boolValue=(Boolean) value;
		}else if(value instanceof String){
			this.type=JSValueType.Value_String;
			this.strValue=(String) value;
		}else if(value instanceof List){
			this.type=JSValueType.Value_List;
			this.listValue=(List<Object>) value;
		}
	}
		
	
	// Returns true when the value is falsy.
	public Boolean toBoolean() {
		switch (this.type) {
		case Value_Bool:
			return !this.boolValue;
		case Value_Num:
			return this.numValue==0;
		case Value_String:
			return (this.strValue==null||"".equals(this.strValue)||"undefined".equals(this.strValue));
		case Value_Null:
			return true;
		default:
			return false;
		}
	}
	
	
	public EqualType compare(JSValue other) {
		// Numbers and numeric strings are ordered by value within a tolerance of 0.00001, so "2"
		// against 2.000001 is Equal and "10" against 9 is Larger. Calling isNumeric also stores
		// the parsed number on a string operand.
		if(isNumeric()&&other.isNumeric()){
			if(Math.abs(this.numValue - other.numValue)<0.00001){
				return EqualType.Equal;
			}
			return this.numValue>other.numValue?EqualType.Larger:EqualType.Less;
		}
		switch (this.type) {
		case Value_Bool:
			// Booleans compare by truthiness, so true equals any truthy value, such as a non-empty
			// string.
			return this.toBoolean()==other.toBoolean()?EqualType.Equal:EqualType.NotEqual;
		case Value_Num:
			// Reached only when the other side is not numeric. A map, list, boolean or non-numeric
			// string has no numValue, so the result is NotEqual.
			if (other.numValue == null) {
				return EqualType.NotEqual;
			}
			if (numValue.equals(other.numValue)) {
				return EqualType.Equal;
			} 
			if (numValue > other.numValue) {
				return EqualType.Larger;
			} 
			return EqualType.Less;
		case Value_String:
			// Strings that are not both numeric compare by exact text and never report an order.
			return strValue.equals(other.strValue)?EqualType.Equal:EqualType.NotEqual;
		case Value_Null:
			if (other.type==JSValueType.Value_Null) {
				return EqualType.Equal;
			} else {
				return EqualType.NotEqual;
			}
		default:
			return EqualType.NotEqual;
		}
	}
	
	public boolean isNumeric(){
		if(this.type==JSValueType.Value_Num){
			return true;
		}
		if(this.type==JSValueType.Value_String){
			try {
				// A string that parses keeps its parsed number in numValue, while its type stays
				// Value_String.
				this.numValue=Double.parseDouble(this.strValue);
				return true;
			} catch (NumberFormatException ex) {
				return false;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		switch (this.type) {
		case Value_Bool:
			// toBoolean reports falsiness, so a falsy boolean prints "false" and a truthy one
			// prints "true".
			return this.toBoolean()? "false" : "true";
		case Value_Num:
			// Strips a trailing point followed only by zeros, so 3.0 prints "3" while 2.5 prints
			// "2.5".
			return this.numValue.toString().replaceAll("\\.0*$", "");
		case Value_String:
			return this.strValue;
		case Value_Null:
			return "";
		default:
			return "";
		}
	}
}
