/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.data;

import fr.elsavio.al.scope.ObjectScope;
import fr.elsavio.al.scope.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An AL object: its members live in its own ObjectScope, which also knows its parents.
 */
public class ObjectInstance {

	private final ObjectScope scope;

	public ObjectInstance(String name, Scope enclosing, List<ObjectScope> parents) {
		scope = new ObjectScope(name, enclosing, this, parents);
	}

	public ObjectScope getScope() {
		return scope;
	}

	/**
	 * The member of this object or of its parents, or null.
	 */
	public MutableVariant getMember(String name) {
		return scope.findMember(Identifiers.getId(name));
	}

	/**
	 * Declares (or replaces) an own member holding a copy of value, and returns it.
	 */
	public MutableVariant setMember(String name, MutableVariant value) {
		return scope.declare(Identifiers.getId(name)).set(value);
	}

	/**
	 * A new object (AL's new): same enclosing scope and parents, a copy of each own member.
	 */
	public ObjectInstance copy() {
		ObjectInstance clone = new ObjectInstance(scope.getName(), scope.getEnclosing(), new ArrayList<ObjectScope>(scope.getParents()));
		for (Map.Entry<Integer, MutableVariant> member : scope.variables.entrySet()) {
			clone.scope.declare(member.getKey()).set(member.getValue());
		}
		return clone;
	}
}
