/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.ast;

import fr.elsavio.al.ast.Node.Expr;
import fr.elsavio.al.data.Identifiers;
import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.scope.NestedScope;
import fr.elsavio.al.scope.Scope;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.jasi.lexer.Token;

import java.util.List;

/**
 * The statements of AL. Each statement of a block runs through context.visitor.visitStatement.
 */
public final class Statements {

	private Statements() {}

	/**
	 * `{ ... }`: its statements, in a new scope when scoped (function and object bodies run in the scope
	 * their caller prepared).
	 */
	public static class Block extends Node {
		private final List<Node> statements;
		private final String name;

		public Block(Token token, List<Node> statements, String name) {
			super(token);
			this.statements = statements;
			this.name = name;
		}

		public boolean isEmpty() {
			return statements.isEmpty();
		}

		@Override
		public void execute(RuntimeContext context) {
			Scope saved = context.scope;
			if (name != null) {
				context.scope = new NestedScope(name, saved);
			}
			try {
				for (Node statement : statements) {
					context.visitor.visitStatement(statement, context);
				}
			} finally {
				context.scope = saved;
			}
		}
	}

	/**
	 * The whole program, run in the context's current scope; a top-level return or break ends it.
	 */
	public static class Program extends Block {
		public Program(Token token, List<Node> statements) {
			super(token, statements, null);
		}

		@Override
		public void execute(RuntimeContext context) {
			try {
				super.execute(context);
			} catch (Jump jump) {
				// the program ends
			}
		}
	}

	/**
	 * `set x = e;` or `set x;`: declares x in the current scope.
	 */
	public static class Declare extends Node {
		private final int id;
		private final Expr value;

		public Declare(Token token, String name, Expr value) {
			super(token);
			this.id = Identifiers.getId(name);
			this.value = value;
		}

		@Override
		public void execute(RuntimeContext context) {
			MutableVariant v = value == null ? new MutableVariant() : value.eval(context);
			context.scope.declare(id).set(v);
		}
	}

	public static class If extends Node {
		private final Expr condition;
		private final Node then, otherwise;

		public If(Token token, Expr condition, Node then, Node otherwise) {
			super(token);
			this.condition = condition;
			this.then = then;
			this.otherwise = otherwise;
		}

		@Override
		public void execute(RuntimeContext context) {
			if (condition.eval(context).getBoolean()) {
				then.execute(context);
			} else if (otherwise != null) {
				otherwise.execute(context);
			}
		}
	}

	/**
	 * `loop (n)`, `while (c)`, `do ... until (c)` and `for (init; c; update)`: init runs in a scope of its own.
	 * An empty body goes through the visitor itself at each turn, so that Stop and the debugger still reach
	 * a loop like `while (true) {}`.
	 */
	public static class Loop extends Node {
		private final Node init;
		private final Block body;
		private final Expr count, condition, update;
		private final boolean until;

		public Loop(Token token, Node init, Expr count, Expr condition, boolean until, Expr update, Block body) {
			super(token);
			this.init = init;
			this.count = count;
			this.condition = condition;
			this.until = until;
			this.update = update;
			this.body = body;
		}

		@Override
		public void execute(RuntimeContext context) {
			Scope saved = context.scope;
			try {
				if (init != null) {
					context.scope = new NestedScope("for", saved);
					init.execute(context);
				}
				double times = count == null ? 0 : count.eval(context).getNumber();
				for (long i = 0; count == null || i < times; i++) {
					if (!until && condition != null && !condition.eval(context).getBoolean()) {
						break;
					}
					if (body.isEmpty()) {
						context.visitor.visitStatement(body, context);
					} else {
						body.execute(context);
					}
					if (update != null) {
						update.eval(context);
					}
					if (until && condition.eval(context).getBoolean()) {
						break;
					}
				}
			} catch (Jump jump) {
				if (jump.value != null) {
					throw jump;
				}
			} finally {
				context.scope = saved;
			}
		}
	}

	/**
	 * `break;` (value null) or `return e;`.
	 */
	public static class Exit extends Node {
		private final Expr value;
		private final boolean isReturn;

		public Exit(Token token, Expr value, boolean isReturn) {
			super(token);
			this.value = value;
			this.isReturn = isReturn;
		}

		@Override
		public void execute(RuntimeContext context) {
			if (!isReturn) {
				throw new Jump(null);
			}
			throw new Jump(value == null ? new MutableVariant() : value.eval(context).copy());
		}
	}

	public static class Import extends Node {
		private final String fileName;

		public Import(Token token, String fileName) {
			super(token);
			this.fileName = fileName;
		}

		@Override
		public void execute(RuntimeContext context) {
			context.visitor.visitImport(this, fileName, context);
		}
	}
}
