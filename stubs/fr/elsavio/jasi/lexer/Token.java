/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.jasi.lexer;

/**
 * A piece of source text with its kind and its character offset in the source.
 */
public class Token {

	private final TokenType type;
	private final String text;
	private final int pos;

	public Token(TokenType type, String text, int pos) {
		this.type = type;
		this.text = text;
		this.pos = pos;
	}

	public TokenType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	/**
	 * Character offset of the token's first character in the source.
	 */
	public int getPos() {
		return pos;
	}

	@Override
	public String toString() {
		return type + " '" + text + "' @" + pos;
	}
}
