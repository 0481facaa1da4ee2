/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.factory;

import fr.elsavio.al.data.FunctionInstance;
import fr.elsavio.al.data.MutableVariant;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Functions added to a value type by name: `value.name(...)` on a value of that type (not an object member)
 * calls the function found here, with the value as self.
 */
public class TypeNameFunctionMap {

	private final Map<MutableVariant.Type, Map<String, FunctionInstance>> functions =
			new EnumMap<MutableVariant.Type, Map<String, FunctionInstance>>(MutableVariant.Type.class);

	public void put(MutableVariant.Type type, String name, FunctionInstance function) {
		Map<String, FunctionInstance> byName = functions.get(type);
		if (byName == null) {
			byName = new HashMap<String, FunctionInstance>();
			functions.put(type, byName);
		}
		byName.put(name, function);
	}

	/**
	 * The function added to this type under this name, or null.
	 */
	public FunctionInstance get(MutableVariant.Type type, String name) {
		Map<String, FunctionInstance> byName = functions.get(type);
		return byName == null ? null : byName.get(name);
	}
}
