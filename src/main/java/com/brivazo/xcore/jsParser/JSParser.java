/*
 * Turns expression text into an Expr tree by recursive descent. parse first tokenizes the whole
 * text into a list. Each grammar rule then consumes tokens from the shared position pos and calls
 * the next tighter rule for its operands. Because tokens and pos live in the single shared
 * instance, parse is synchronized. Trees are cached by text, failures included, and each call
 * wraps the shared tree in a new JSExpression so bound maps stay apart.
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
 * Parses the small expression language of templates: literals, names and paths (a.b, a[0]),
 * arithmetic, comparisons, && || ! and ?:, assignments, and the list form
 * "for item in items" / "for (item, index) in items".
 */
public class JSParser {
	private static final JSParser INSTANCE = new JSParser();

	/**
	 * Maps each text to its tree, or to null when parsing failed, so repeated text skips
	 * tokenizing. Entries are never removed.
	 */
	private final Map<String, Expr> cache = new HashMap<>();

	private List<Token> tokens;
	private int pos;

	public static JSParser getInstance() {
		return INSTANCE;
	}

	/**
	 * Never throws: text that does not parse gives an expression whose value is null.
	 */
	public synchronized JSExpression parse(String script) {
		if (script == null) {
			return new JSExpression(null);
		}
		if (cache.containsKey(script)) {
			return new JSExpression(cache.get(script));
		}
		Expr root = null;
		try {
			tokens = new ArrayList<>();
			Tokenizer tokenizer = new Tokenizer(script);
			for (Token token = tokenizer.nextToken(); token != null; token = tokenizer.nextToken()) {
				tokens.add(token);
			}
			pos = 0;
			root = program();
			// Leftover tokens fail the whole text, so "a b" gives a null tree rather than a.
			if (pos != tokens.size()) {
				throw new JSEngineParserException("unexpected token at " + pos + " in " + script);
			}
		} catch (JSEngineParserException | RuntimeException e) {
			root = null;
		}
		cache.put(script, root);
		return new JSExpression(root);
	}

	private Token peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private boolean isChar(char c) {
		Token token = peek();
		return token != null && token.matchesChar(c);
	}

	private boolean isType(JSTokenType type) {
		Token token = peek();
		return token != null && token.type == type;
	}

	private Token expectChar(char c) throws JSEngineParserException {
		if (!isChar(c)) {
			throw new JSEngineParserException("expected " + c);
		}
		return tokens.get(pos++);
	}

	private Expr program() throws JSEngineParserException {
		if (isType(JSTokenType.Token_FOR)) {
			pos++;
			Expr target;
			if (isChar('(')) {
				pos++;
				target = names();
				expectChar(')');
			} else {
				target = names();
			}
			if (!isType(JSTokenType.TOKEN_IN)) {
				throw new JSEngineParserException("expected in");
			}
			Token in = tokens.get(pos++);
			// The result is a BinaryExpr with the in token as operator, the names on the left and
			// the list expression on the right. visitBinary recognizes it by that token.
			return new BinaryExpr(target, conditional(), in);
		}
		return assignment();
	}

	/** One name, or several joined by commas as nested pairs. */
	private Expr names() throws JSEngineParserException {
		if (!isType(JSTokenType.Token_Id)) {
			throw new JSEngineParserException("expected a name");
		}
		Expr left = new TokenExpr(tokens.get(pos++));
		if (isChar(',')) {
			pos++;
			// Names nest to the right: a, b, c becomes Pair(a, Pair(b, c)).
			return new PairExpr(left, names());
		}
		return left;
	}

	private Expr assignment() throws JSEngineParserException {
		Expr expr = singleAssignment();
		if (isChar(',')) {
			pos++;
			return new PairExpr(expr, assignment());
		}
		return expr;
	}

	/** One assignment or conditional, without a comma list. */
	private Expr singleAssignment() throws JSEngineParserException {
		JSAutoType autoType = null;
		// var, let or const counts as a keyword only when a name follows it, so a variable named
		// let still parses. let x without = is an error.
		if (isType(JSTokenType.Token_Id) && JSAutoType.of(peek().text) != null && pos + 1 < tokens.size()
				&& tokens.get(pos + 1).type == JSTokenType.Token_Id) {
			autoType = JSAutoType.of(tokens.get(pos++).text);
		}
		// A name directly followed by = is an assignment target. The value is parsed by recursion,
		// so a = b = 1 assigns b first and then a.
		if (isType(JSTokenType.Token_Id) && pos + 1 < tokens.size() && tokens.get(pos + 1).matchesChar('=')) {
			Token target = tokens.get(pos);
			pos += 2;
			return new AssignExpr(target, autoType, singleAssignment());
		}
		if (autoType != null) {
			throw new JSEngineParserException("expected =");
		}
		return conditional();
	}

	private Expr conditional() throws JSEngineParserException {
		// The condition is a binary expression, so an assignment there needs parentheses. a ? b :
		// c ? d : e nests to the right.
		Expr condition = binary(0);
		if (isChar('?')) {
			pos++;
			Expr thenExpr = conditional();
			expectChar(':');
			return new ConditionalExpr(condition, thenExpr, conditional());
		}
		return condition;
	}

	/** Operator levels from loosest to tightest binding. */
	private static final Object[][] LEVELS = {
			{JSTokenType.Token_Or},
			{JSTokenType.Token_And},
			{JSTokenType.Token_Equal, JSTokenType.Token_NotEqual},
			{'<', '>', JSTokenType.Token_LessEqual, JSTokenType.Token_GreaterEqual},
			{'+', '-'},
			{'*', '/', '%'},
	};

	private boolean atLevel(int level) {
		Token token = peek();
		if (token == null) {
			return false;
		}
		for (Object op : LEVELS[level]) {
			// Character entries match by matchesChar, the others by token type.
			if (op instanceof Character ? token.matchesChar((Character) op) : token.type == op) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each level parses its operands at the next tighter level and loops left to right, so 1 - 2 -
	 * 3 is (1 - 2) - 3. In 1 + 2 * 3, the + takes 2 * 3 as its right operand because * sits at a
	 * deeper level.
	 */
	private Expr binary(int level) throws JSEngineParserException {
		if (level == LEVELS.length) {
			return unary();
		}
		Expr left = binary(level + 1);
		while (atLevel(level)) {
			Token operator = tokens.get(pos++);
			left = new BinaryExpr(left, binary(level + 1), operator);
		}
		return left;
	}

	/** A prefix operator is kept as a binary expression with no left side. */
	private Expr unary() throws JSEngineParserException {
		// Prefix operators nest, so !!a is !(!a). A - between operands is consumed by binary first
		// and never reaches here.
		if (isChar('!') || isChar('-')) {
			Token operator = tokens.get(pos++);
			return new BinaryExpr(null, unary(), operator);
		}
		return postfix();
	}

	private Expr postfix() throws JSEngineParserException {
		Expr expr = primary();
		while (isChar('.') || isChar('[')) {
			if (isChar('[')) {
				Token open = tokens.get(pos++);
				Expr key = conditional();
				expectChar(']');
				expr = new BinaryExpr(expr, key, open);
			} else {
				List<String> names = new ArrayList<>();
				while (isChar('.')) {
					pos++;
					if (!isType(JSTokenType.Token_Id)) {
						throw new JSEngineParserException("expected a name after .");
					}
					names.add(tokens.get(pos++).text);
				}
				// After a plain name, a dotted chain becomes one path from the data map with that
				// name first. After anything else, it keeps the expression as its target: a.b[0].c
				// gives Path(c) over Index(Path(a, b), 0).
				if (expr instanceof TokenExpr && ((TokenExpr) expr).token.type == JSTokenType.Token_Id) {
					names.add(0, ((TokenExpr) expr).token.text);
					expr = new PathExpr(names, null);
				} else {
					expr = new PathExpr(names, expr);
				}
			}
		}
		return expr;
	}

	private Expr primary() throws JSEngineParserException {
		Token token = peek();
		if (token == null) {
			throw new JSEngineParserException("unexpected end");
		}
		if (token.matchesChar('(')) {
			pos++;
			// Parentheses reopen the full assignment rule, so (a = 1, a) is allowed inside an
			// expression.
			Expr inner = assignment();
			expectChar(')');
			return inner;
		}
		switch (token.type) {
			case Token_Num:
			case Token_String:
			case Token_Bool:
			case Token_Null:
			case Token_Id:
				pos++;
				return new TokenExpr(token);
			default:
				throw new JSEngineParserException("unexpected token " + token.type);
		}
	}
}
