/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.visitor;

import fr.elsavio.al.exception.ALRuntimeException;
import fr.elsavio.jasi.ast.AST;
import fr.elsavio.jasi.builder.ASTBuilder;

/**
 * The evaluator's hooks. Every statement that runs (nested ones, function bodies and callbacks included)
 * goes through context.visitor.visitStatement, so a subclass or a wrapper sees each one with its token.
 */
public class RuntimeVisitor {

	/**
	 * Declares the framework objects of a fresh context (and may add dynamic methods to
	 * context.getDynamicMethods()). The base declares none.
	 */
	public void declareFramework(ASTBuilder builder, RuntimeContext context) {
	}

	/**
	 * Runs one statement.
	 */
	public void visitStatement(AST<?, RuntimeContext> statement, RuntimeContext context) {
		statement.execute(context);
	}

	/**
	 * Runs an `import "fileName";` statement. The base has no files to import from.
	 */
	public void visitImport(AST<?, RuntimeContext> statement, String fileName, RuntimeContext context) {
		throw new ALRuntimeException(String.format("Cannot import [%s] !", fileName), statement.getToken());
	}
}
