/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.exception;

import fr.elsavio.jasi.lexer.Token;

/**
 * A run-time error at the token where it happened.
 */
public class ALRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Token token;

	public ALRuntimeException(String message, Token token) {
		super(message);
		this.token = token;
	}

	public Token getToken() {
		return token;
	}
}
