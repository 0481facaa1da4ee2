/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interns identifier names as numbers; scopes key their variables by these numbers.
 */
public final class Identifiers {

	private static final Map<String, Integer> ids = new HashMap<String, Integer>();
	private static final List<String> names = new ArrayList<String>();

	private Identifiers() {}

	public static synchronized int getId(String name) {
		Integer id = ids.get(name);
		if (id == null) {
			id = names.size();
			names.add(name);
			ids.put(name, id);
		}
		return id;
	}

	public static synchronized String valueOf(int id) {
		return names.get(id);
	}
}
