/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.jasi.builder;

import fr.elsavio.al.data.FunctionInstance;
import fr.elsavio.al.data.Identifiers;
import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.data.NativeFunction;
import fr.elsavio.al.data.ObjectInstance;
import fr.elsavio.al.scope.ObjectScope;
import fr.elsavio.al.visitor.RuntimeContext;

import java.util.ArrayList;

/**
 * Declares framework objects, with Java-bodied methods, in the root scope of a fresh context.
 */
public class ASTBuilder {

	private final RuntimeContext context;

	public ASTBuilder(RuntimeContext context) {
		this.context = context;
	}

	/**
	 * Declares a root variable holding a new, empty object.
	 */
	public ObjectInstance addObject(String name) {
		ObjectInstance object = new ObjectInstance(name, context.root, new ArrayList<ObjectScope>());
		context.root.declare(Identifiers.getId(name)).setObject(object);
		return object;
	}

	/**
	 * Adds a method with these parameter names to an object.
	 */
	public FunctionInstance addMethod(ObjectInstance object, String name, NativeFunction body, String... parameters) {
		FunctionInstance function = new FunctionInstance(parameters, body);
		object.setMember(name, new MutableVariant().setFunction(function));
		return function;
	}
}
