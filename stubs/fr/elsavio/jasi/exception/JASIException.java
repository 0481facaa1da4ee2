/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.jasi.exception;

/**
 * A syntax error at a character offset of the source.
 */
public class JASIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int pos;

	public JASIException(String message, int pos) {
		super(message);
		this.pos = pos;
	}

	public int getPos() {
		return pos;
	}
}
