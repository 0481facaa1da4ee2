/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.scope;

import fr.elsavio.al.data.MutableVariant;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of variables keyed by identifier number; the root scope of a run has no enclosing scope.
 */
public class Scope {

	public final Map<Integer, MutableVariant> variables = new LinkedHashMap<Integer, MutableVariant>();

	private final String name;

	public Scope(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Map<Integer, MutableVariant> getVariables() {
		return variables;
	}

	/**
	 * Declares (or redeclares) a variable here and returns it, void.
	 */
	public MutableVariant declare(int id) {
		MutableVariant variable = new MutableVariant();
		variables.put(id, variable);
		return variable;
	}

	/**
	 * The variable visible under this id from here, or null.
	 */
	public MutableVariant find(int id) {
		return variables.get(id);
	}
}
