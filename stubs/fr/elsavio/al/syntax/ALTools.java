/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.syntax;

import fr.elsavio.al.data.Identifiers;
import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.data.ObjectInstance;
import fr.elsavio.al.visitor.RuntimeContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers for editors.
 */
public final class ALTools {

	private ALTools() {}

	/**
	 * Names to complete: each object of the root scope and each of its members, as "algo" and "algo.go".
	 */
	public static List<String> getALObjects(RuntimeContext context) {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<Integer, MutableVariant> variable : context.root.variables.entrySet()) {
			ObjectInstance object = variable.getValue().getObject();
			if (object != null) {
				String name = Identifiers.valueOf(variable.getKey());
				names.add(name);
				for (Integer member : object.getScope().variables.keySet()) {
					names.add(name + "." + Identifiers.valueOf(member));
				}
			}
		}
		return names;
	}
}
