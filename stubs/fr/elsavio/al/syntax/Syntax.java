/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.syntax;

import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.jasi.ast.AST;
import fr.elsavio.jasi.lexer.Token;
import fr.elsavio.jasi.lexer.TokenType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The AL language: its token kinds, its lexer and its parser.
 */
public class Syntax {

	public static final TokenType IDENT = new TokenType("IDENT");
	public static final TokenType COMMENT = new TokenType("COMMENT");
	public static final TokenType KEYWORD = new TokenType("KEYWORD");
	public static final TokenType BOOLEAN = new TokenType("BOOLEAN");
	public static final TokenType NUMBER = new TokenType("NUMBER");
	public static final TokenType STRING = new TokenType("STRING");

	private static final Set<String> OPERATORS = new HashSet<String>(Arrays.asList(
			"==", "!=", "<=", ">=", "&&", "||", "++", "--", "+=", "-=", "*=", "/="));

	private final Set<String> keywords = new HashSet<String>();
	private final Set<String> booleans = new HashSet<String>();

	/**
	 * Prepares the keyword tables; call once before use.
	 */
	public void initalize() {
		keywords.addAll(Arrays.asList("set", "if", "else", "loop", "for", "while", "do", "until", "break", "return",
				"array", "function", "object", "new", "this", "supers", "import", "and", "or", "not"));
		booleans.addAll(Arrays.asList("true", "false"));
	}

	/**
	 * All tokens of the text, comments included, in order. Never throws: an unterminated string or comment
	 * runs to the end of the text, an unknown character is a SYMBOL token (the editor colours text as it is
	 * typed with this).
	 */
	public List<Token> tokenize(CharSequence source) {
		List<Token> tokens = new ArrayList<Token>();
		String text = source.toString();
		int n = text.length();
		int i = 0;
		while (i < n) {
			int start = i;
			char c = text.charAt(i);
			char d = i + 1 < n ? text.charAt(i + 1) : 0;
			TokenType type = TokenType.SYMBOL;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '/' && d == '/') {
				while (i < n && text.charAt(i) != '\n') i++;
				type = COMMENT;
			} else if (c == '/' && d == '*') {
				int close = text.indexOf("*/", i + 2);
				i = close < 0 ? n : close + 2;
				type = COMMENT;
			} else if (c == '"') {
				for (i++; i < n && text.charAt(i) != '"'; i++) {
					if (text.charAt(i) == '\\') i++;
				}
				i = Math.min(i + 1, n);
				type = STRING;
			} else if (isDigit(c)) {
				while (i < n && isDigit(text.charAt(i))) i++;
				if (i + 1 < n && text.charAt(i) == '.' && isDigit(text.charAt(i + 1))) {
					for (i++; i < n && isDigit(text.charAt(i)); i++);
				}
				type = NUMBER;
			} else if (Character.isLetter(c) || c == '_') {
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) i++;
				String word = text.substring(start, i);
				type = keywords.contains(word) ? KEYWORD : booleans.contains(word) ? BOOLEAN : IDENT;
			} else {
				i += OPERATORS.contains("" + c + d) ? 2 : 1;
			}
			tokens.add(new Token(type, text.substring(start, i), start));
		}
		return tokens;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * The program as one node whose execute runs each top-level statement through context.visitor.
	 *
	 * @throws fr.elsavio.jasi.exception.JASIException at the offending character
	 */
	public AST<?, RuntimeContext> parse(String source) {
		return new Parser(tokenize(source), source).parse();
	}
}
