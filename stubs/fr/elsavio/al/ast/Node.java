/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.ast;

import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.exception.ALRuntimeException;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.jasi.ast.AST;
import fr.elsavio.jasi.lexer.Token;

/**
 * A node of an AL program; an expression is a node with a value.
 */
public abstract class Node extends AST<Node, RuntimeContext> {

	protected Node(Token token) {
		super(token);
	}

	/**
	 * A run-time error at this node's token.
	 */
	public ALRuntimeException error(String message) {
		return new ALRuntimeException(message, getToken());
	}

	/**
	 * An expression. Its value may be a variable itself: whoever keeps it keeps a copy.
	 */
	public abstract static class Expr extends Node {

		protected Expr(Token token) {
			super(token);
		}

		public abstract MutableVariant eval(RuntimeContext context);

		/**
		 * The variable this expression names (assignment, ++); only names, members and indexes have one.
		 */
		public MutableVariant ref(RuntimeContext context) {
			throw error("Cannot assign !");
		}

		public boolean isAssignable() {
			return false;
		}

		@Override
		public void execute(RuntimeContext context) {
			eval(context);
		}
	}

	/**
	 * Leaves a loop (break: value null) or a function (return: its value).
	 */
	public static class Jump extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public final MutableVariant value;

		public Jump(MutableVariant value) {
			super(null, null, false, false);
			this.value = value;
		}
	}
}
