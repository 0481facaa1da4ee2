/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.scope;

import fr.elsavio.al.data.MutableVariant;

/**
 * A scope inside another one (a block or a function call); names not found here are looked up outside.
 */
public class NestedScope extends Scope {

	private final Scope enclosing;

	public NestedScope(String name, Scope enclosing) {
		super(name);
		this.enclosing = enclosing;
	}

	public Scope getEnclosing() {
		return enclosing;
	}

	@Override
	public MutableVariant find(int id) {
		MutableVariant variable = super.find(id);
		return variable != null || enclosing == null ? variable : enclosing.find(id);
	}
}
