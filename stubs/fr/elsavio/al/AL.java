/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al;

import fr.elsavio.al.syntax.Syntax;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.al.visitor.RuntimeVisitor;
import fr.elsavio.jasi.ast.AST;
import fr.elsavio.jasi.builder.ASTBuilder;

/**
 * Entry points: make a context, run a program in it.
 */
public final class AL {

	private AL() {}

	/**
	 * A fresh root scope holding the framework objects the visitor declares.
	 */
	public static RuntimeContext createContext(Syntax syntax, RuntimeVisitor visitor) {
		RuntimeContext context = new RuntimeContext(visitor);
		visitor.declareFramework(new ASTBuilder(context), context);
		return context;
	}

	/**
	 * Parses the source (a syntax error throws JASIException before anything runs), then runs it in the
	 * context's current scope, each statement going through the visitor.
	 */
	public static void execute(Syntax syntax, RuntimeVisitor visitor, RuntimeContext context, String source) {
		AST<?, RuntimeContext> program = syntax.parse(source);
		context.visitor = visitor;
		program.execute(context);
	}
}
