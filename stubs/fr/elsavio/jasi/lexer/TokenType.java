/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.jasi.lexer;

/**
 * Kind of a token; the language's own kinds are declared by its Syntax.
 */
public class TokenType {

	public static final TokenType SYMBOL = new TokenType("SYMBOL");

	private final String name;

	public TokenType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
