/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.visitor;

import fr.elsavio.al.factory.TypeNameFunctionMap;
import fr.elsavio.al.scope.Scope;

/**
 * State of a run: the root scope (framework objects and the program's globals), the current scope,
 * the visitor every statement goes through, and the functions added to value types.
 */
public class RuntimeContext {

	/**
	 * The current scope: the root scope between statements at top level and after the run.
	 */
	public Scope scope;
	public final Scope root;
	public RuntimeVisitor visitor;

	private final TypeNameFunctionMap dynamicMethods = new TypeNameFunctionMap();

	public RuntimeContext(RuntimeVisitor visitor) {
		this.root = new Scope("global");
		this.scope = root;
		this.visitor = visitor;
	}

	public TypeNameFunctionMap getDynamicMethods() {
		return dynamicMethods;
	}
}
