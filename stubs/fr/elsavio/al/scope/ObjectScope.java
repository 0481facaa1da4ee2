/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.scope;

import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.data.ObjectInstance;

import java.util.List;

/**
 * The members of an object; names are looked up in the object, then in its parents in order, then outside.
 */
public class ObjectScope extends NestedScope {

	private final ObjectInstance instance;
	private final List<ObjectScope> parents;

	public ObjectScope(String name, Scope enclosing, ObjectInstance instance, List<ObjectScope> parents) {
		super(name, enclosing);
		this.instance = instance;
		this.parents = parents;
	}

	public ObjectInstance getInstance() {
		return instance;
	}

	public List<ObjectScope> getParents() {
		return parents;
	}

	/**
	 * A member of the object or of one of its parents, or null.
	 */
	public MutableVariant findMember(int id) {
		MutableVariant variable = variables.get(id);
		for (int i = 0; variable == null && i < parents.size(); i++) {
			variable = parents.get(i).findMember(id);
		}
		return variable;
	}

	@Override
	public MutableVariant find(int id) {
		MutableVariant variable = findMember(id);
		return variable != null || getEnclosing() == null ? variable : getEnclosing().find(id);
	}
}
