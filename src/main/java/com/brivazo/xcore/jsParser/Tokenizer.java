/*
 * Splits a trimmed expression string into tokens on demand. Each nextToken call skips whitespace,
 * then looks at the current character to read a number, a quoted string, a word or an operator.
 * pos is the shared cursor, and advance moves it forward and returns the character there, or 0
 * past the end. The read loops treat that 0 as a stop sentinel.
 */
package com.brivazo.xcore.jsParser;

class Tokenizer {
	private int pos = 0;
	private int length = 0;
	private char currentChar;
	private String source;
	private StringBuilder buffer = new StringBuilder();

	Tokenizer(String str) {
		this.source = str.trim();
		this.length = this.source.length();
	}

	Token nextToken() throws JSEngineParserException {
		while (pos < length) {
			currentChar = source.charAt(pos);
			if (Character.isWhitespace(currentChar)) {
				++pos;
				continue;
			}
			/**
			 * 不支持负数
			 */
			if (Character.isDigit(currentChar)) {
				return readNumber();
			}

			if (currentChar == '+') {
				// Two-character operators look one character ahead. If the pair does not match,
				// pos has already moved past the first character while currentChar still holds it,
				// so that single character becomes the token.
				char next = advance();
				if (next == '+') {
					advance();
					throw new JSEngineParserException("not support ++");
				} else {
					return new Token(currentChar);
				}
			}

			if (currentChar == '-') {
				char next = advance();
				if (next == '-') {
					advance();
					throw new JSEngineParserException("not support --");
				} else {
					return new Token(currentChar);
				}
			}

			if (currentChar == '&') {
				char next = advance();
				if (next == '&') {
					advance();
					return new Token(JSTokenType.Token_And);
				} else {
					return new Token(currentChar);
				}
			}

			if (currentChar == '|') {
				char next = advance();
				if (next == '|') {
					advance();
					return new Token(JSTokenType.Token_Or);
				} else {
					return new Token(currentChar);
				}
			}
			if (currentChar == '<') {
				char next = advance();
				if (next == '=') {
					advance();
					return new Token(JSTokenType.Token_LessEqual);
				} else {
					return new Token(currentChar);
				}
			}
			if (currentChar == '>') {
				char next = advance();
				if (next == '=') {
					advance();
					return new Token(JSTokenType.Token_GreaterEqual);
				} else {
					return new Token(currentChar);
				}
			}

			// Both "==" and "===" yield Token_Equal, and a lone "=" becomes a char token.
			if (currentChar == '=') {
				char next = advance();
				if (next == '=') {
					next = advance();
					if (next == '=')
						advance();
					return new Token(JSTokenType.Token_Equal);
				} else {
					return new Token(currentChar);
				}
			}

			// Likewise "!=" and "!==" both yield Token_NotEqual, and a lone "!" becomes a char
			// token.
			if (currentChar == '!') {
				char next = advance();
				if (next == '=') {
					next = advance();
					if (next == '=')
						advance();
					return new Token(JSTokenType.Token_NotEqual);
				} else {
					return new Token(currentChar);
				}
			}

			if (currentChar == '\"' || currentChar == '\'') {
				return readString();
			}

			if (currentChar == '[' || currentChar == ']' || currentChar == '.'
					|| currentChar == '*' || currentChar == '%'
					|| currentChar == '(' || currentChar == ')'
					|| currentChar == ':' || currentChar == '?'
					|| currentChar == '/' || currentChar == ',') {
				// The value advance returns is discarded, so currentChar still holds the
				// punctuation character stored in the token.
				advance();
				return new Token(currentChar);
			}
			// Any other letter or '_' is read as a word, identifier or keyword.
			if (!Character.isLetterOrDigit(currentChar) && currentChar != '_') {
				throw new JSEngineParserException("unexpected char " + currentChar);
			}
			return readWord();
		}
		// A null return tells the caller the input is used up.
		return null;
	}

	private Token readWord() {
		buffer.setLength(0);
		// A word is a run of letters, digits and underscores; a symbol or the end sentinel ends
		// it.
		while ((Character.isLetterOrDigit(currentChar) || currentChar == '_')
				&& currentChar != 0) {
			buffer.append(currentChar);
			currentChar = advance();
		}
		// The loop leaves pos on the first non-word character, so the next nextToken call reads
		// it. "for" becomes a keyword token, and "in" and "of" share the single TOKEN_IN type.
		if (buffer.toString().equals("for")) {
			return new Token(JSTokenType.Token_FOR);
		}
		if (buffer.toString().equals("in")||buffer.toString().equals("of")) {
			return new Token(JSTokenType.TOKEN_IN);
		}
		//是否为bool
		if (isBooleanLiteral(buffer.toString())) {
			return new Token(Boolean.parseBoolean(buffer.toString()));
		} else if (buffer.toString().equals("null")) {
			return new Token(JSTokenType.Token_Null);
		}
		return new Token(JSTokenType.Token_Id, buffer.toString());
	}

	private boolean isBooleanLiteral(String words) {
		return words.equals("false") || words.equals("true");
	}

	private Token readString() {
		buffer.setLength(0);
		char flag = currentChar;
		currentChar = advance();
		while (currentChar != 0 && currentChar != flag) {
			buffer.append(currentChar);
			currentChar = advance();
		}
		// Skips the closing quote. An unterminated string just ends at the end of input with
		// whatever text was collected.
		++pos;
		return new Token(JSTokenType.Token_String, buffer.toString());
	}

	private Token readNumber() {
		buffer.setLength(0);
		boolean hasDot = false;
		// Accepts at most one dot, so "1.2.3" yields 1.2 and leaves ".3", which later calls return
		// as a '.' char token and then 3. A trailing dot, as in "5.", still parses as 5.0.
		while (Character.isDigit(currentChar)) {

			buffer.append(currentChar);
			currentChar = advance();
			if (!hasDot && currentChar == '.') {
				buffer.append(currentChar);
				currentChar = advance();
				hasDot = true;
			}

		}
		return new Token(Double.parseDouble(buffer.toString()));
	}

	private char advance() {
		++pos;
		// Returning 0 past the end lets every read loop stop without its own bounds check.
		if (pos < length)
			return source.charAt(pos);
		else
			return 0;
	}
}
