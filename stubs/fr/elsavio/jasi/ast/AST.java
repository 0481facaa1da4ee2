/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.jasi.ast;

import fr.elsavio.jasi.lexer.Token;

/**
 * A node of the syntax tree, with the token it starts at.
 *
 * @param <T> the kind of the nodes below this one
 * @param <C> the run-time context it executes in
 */
public abstract class AST<T extends AST, C> {

	private final Token token;

	protected AST(Token token) {
		this.token = token;
	}

	public Token getToken() {
		return token;
	}

	/**
	 * Runs the node as a statement (an expression is evaluated and its value dropped).
	 */
	public abstract void execute(C context);
}
