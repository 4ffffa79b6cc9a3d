/*
 * Evaluates a parsed tree by visiting it: each visit method evaluates its children and combines
 * their JSValues, with the bound map passed down as data, so names, paths and assignments all use
 * that one map. wrap and raw convert between plain Java objects and JSValues, and member does the
 * one-step lookup that paths and [] share.
 */
package com.brivazo.xcore.jsParser;

import com.brivazo.xcore.jsParser.ast.AssignExpr;
import com.brivazo.xcore.jsParser.ast.BinaryExpr;
import com.brivazo.xcore.jsParser.ast.ConditionalExpr;
import com.brivazo.xcore.jsParser.ast.Expr;
import com.brivazo.xcore.jsParser.ast.PairExpr;
import com.brivazo.xcore.jsParser.ast.PathExpr;
import com.brivazo.xcore.jsParser.ast.TokenExpr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed template expression. bind gives it the data its names refer to; evaluate computes its
 * value, with JS rules for truth, comparison and +. Anything that cannot be evaluated gives null.
 */
public class JSExpression extends ExprVisitor {
	private final Expr root;
	private Map<String, Object> args = new HashMap<>();

	JSExpression(Expr root) {
		this.root = root;
	}

	public void bind(Map<String, Object> args) {
		// A null map becomes an empty one. Any other map is kept as is, not copied, so visitAssign
		// writes into the caller's map.
		this.args = args == null ? new HashMap<String, Object>() : args;
	}

	public JSValue evaluate() {
		if (root == null) {
			return new JSValue(JSValueType.Value_Null);
		}
		try {
			return root.accept(this, args);
		} catch (JSEngineRuntimeException | RuntimeException e) {
			return new JSValue(JSValueType.Value_Null);
		}
	}

	private static JSValue wrap(Object value) {
		if (value == null) {
			return new JSValue(JSValueType.Value_Null);
		}
		JSValue result = new JSValue(value);
		// Objects that JSValue gives no type fall back to their toString text.
		if (result.type == null) {
			result = new JSValue(value.toString());
		}
		return result;
	}

	private static Object raw(JSValue value) {
		switch (value.type) {
			case Value_String:
				return value.strValue;
			case Value_Num:
				return value.numValue;
			case Value_Bool:
				return value.boolValue;
			case Value_Map:
				return value.mapValue;
			case Value_List:
				return value.listValue;
			default:
				return null;
		}
	}

	/** Looks up one step: a map key, a list index, or the length of a list or text. */
	private static Object member(Object base, Object key) throws JSEngineRuntimeException {
		if (base == null) {
			throw new JSEngineRuntimeException("cannot read " + key + " of null");
		}
		// A Double key goes through JSValue.toString, the same text that + would give it, so a
		// number key is looked up by that text.
		String name = key instanceof Double ? new JSValue((Double) key).toString() : String.valueOf(key);
		if (base instanceof Map) {
			return ((Map<?, ?>) base).get(name);
		}
		if (base instanceof List) {
			List<?> list = (List<?>) base;
			if ("length".equals(name)) {
				return list.size();
			}
			// The index text is parsed and truncated to an int. An out-of-range index gives null,
			// and a non-numeric one throws.
			int index = (int) Double.parseDouble(name);
			return index >= 0 && index < list.size() ? list.get(index) : null;
		}
		if (base instanceof String && "length".equals(name)) {
			return ((String) base).length();
		}
		return null;
	}

	@Override
	public JSValue visitToken(TokenExpr expr, Object data) {
		Token token = expr.token;
		switch (token.type) {
			case Token_Num:
				return new JSValue(token.numValue);
			case Token_String:
				return new JSValue(token.text);
			case Token_Bool:
				return new JSValue(token.boolValue);
			case Token_Id:
				return wrap(((Map<?, ?>) data).get(token.text));
			default:
				return new JSValue(JSValueType.Value_Null);
		}
	}

	@Override
	public JSValue visitPath(PathExpr expr, Object data) throws JSEngineRuntimeException {
		// With no target, the path starts at the data map, whose first name is the leading
		// identifier: a.b looks up a, then b.
		Object base = expr.target == null ? data : raw(expr.target.accept(this, data));
		for (String name : expr.names) {
			base = member(base, name);
		}
		return wrap(base);
	}

	@Override
	public JSValue visitBinary(BinaryExpr expr, Object data) throws JSEngineRuntimeException {
		Token op = expr.operator;
		// for (item, index) in list gives a map of items and parameters. items is the list, a
		// map's values, or an empty list for anything else. parameters holds the names in written
		// order.
		if (op.type == JSTokenType.TOKEN_IN) {
			List<String> parameters = new ArrayList<>();
			collectNames(expr.left, parameters);
			Object items = raw(expr.right.accept(this, data));
			Map<String, Object> loop = new HashMap<>();
			loop.put("items", items instanceof Map ? new ArrayList<>(((Map<?, ?>) items).values())
					: items instanceof List ? items : new ArrayList<>());
			loop.put("parameters", parameters);
			return new JSValue(loop);
		}
		if (expr.left == null) {
			JSValue value = expr.right.accept(this, data);
			if (op.matchesChar('!')) {
				return new JSValue(value.toBoolean());
			}
			return new JSValue(-number(value));
		}
		JSValue left = expr.left.accept(this, data);
		// Only && and || may skip the right side. It is evaluated only when left.toBoolean() picks
		// it, so an assignment there may not run.
		switch (op.type) {
			case Token_And:
				return left.toBoolean() ? left : expr.right.accept(this, data);
			case Token_Or:
				return left.toBoolean() ? expr.right.accept(this, data) : left;
			default:
				break;
		}
		JSValue right = expr.right.accept(this, data);
		switch (op.type) {
			case Token_Equal:
				return new JSValue(left.compare(right) == EqualType.Equal);
			case Token_NotEqual:
				return new JSValue(left.compare(right) != EqualType.Equal);
			case Token_LessEqual:
				return new JSValue(left.compare(right) == EqualType.Less || left.compare(right) == EqualType.Equal);
			case Token_GreaterEqual:
				return new JSValue(left.compare(right) == EqualType.Larger || left.compare(right) == EqualType.Equal);
			default:
				break;
		}
		// [ is the index step the parser builds for a[i]: raw(i) is looked up in raw(a).
		switch (op.charValue) {
			case '[':
				return wrap(member(raw(left), raw(right)));
			case '<':
				return new JSValue(left.compare(right) == EqualType.Less);
			case '>':
				return new JSValue(left.compare(right) == EqualType.Larger);
			case '+':
				// If either side is text, + concatenates, so 1 + "2" gives "12". Otherwise both
				// sides go through number, so true + null gives 1.
				if (left.type == JSValueType.Value_String || right.type == JSValueType.Value_String) {
					return new JSValue(left.toString() + right.toString());
				}
				return new JSValue(number(left) + number(right));
			case '-':
				return new JSValue(number(left) - number(right));
			case '*':
				return new JSValue(number(left) * number(right));
			case '/':
				return new JSValue(number(left) / number(right));
			case '%':
				return new JSValue(number(left) % number(right));
			default:
				throw new JSEngineRuntimeException("unknown operator " + op.charValue);
		}
	}

	/**
	 * Booleans count as 1 or 0 and null counts as 0. Any other non-numeric value throws, which
	 * evaluate turns into a null value.
	 */
	private static double number(JSValue value) throws JSEngineRuntimeException {
		if (value.type == JSValueType.Value_Bool) {
			return value.boolValue ? 1 : 0;
		}
		if (value.type == JSValueType.Value_Null) {
			return 0;
		}
		if (!value.isNumeric()) {
			throw new JSEngineRuntimeException("not a number: " + value);
		}
		return value.numValue;
	}

	private static void collectNames(Expr expr, List<String> names) {
		if (expr instanceof TokenExpr) {
			names.add(((TokenExpr) expr).token.text);
		} else if (expr instanceof PairExpr) {
			collectNames(((PairExpr) expr).left, names);
			collectNames(((PairExpr) expr).right, names);
		}
	}

	@Override
	public JSValue visitPair(PairExpr expr, Object data) throws JSEngineRuntimeException {
		// The left side is evaluated only for its effect: a = 1, a + 1 gives 2.
		expr.left.accept(this, data);
		return expr.right.accept(this, data);
	}

	@Override
	public JSValue visitConditional(ConditionalExpr expr, Object data) throws JSEngineRuntimeException {
		// toBoolean is true for a falsy condition
		return expr.condition.accept(this, data).toBoolean() ? expr.elseExpr.accept(this, data)
				: expr.thenExpr.accept(this, data);
	}

	@Override
	@SuppressWarnings("unchecked")
	public JSValue visitAssign(AssignExpr expr, Object data) throws JSEngineRuntimeException {
		// The unwrapped value goes into the data map under the target name, so later reads in the
		// same evaluation see it.
		JSValue value = expr.value.accept(this, data);
		((Map<String, Object>) data).put(expr.target.text, raw(value));
		return value;
	}
}
