/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.data;

import fr.elsavio.al.ast.Node;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.al.scope.NestedScope;
import fr.elsavio.al.scope.ObjectScope;
import fr.elsavio.al.scope.Scope;
import fr.elsavio.jasi.ast.AST;

/**
 * An AL function: parameter names with their defaults, and either an AL body closed over the scope it was
 * written in, or a Java body.
 */
public class FunctionInstance {

	private final String name;
	private final String[] parameters;
	private final MutableVariant[] defaults;
	private final AST<?, RuntimeContext> body;
	private final Scope closure;
	private final NativeFunction nativeBody;

	/**
	 * @param name the name of the scope its calls run in
	 */
	public FunctionInstance(String name, String[] parameters, AST<?, RuntimeContext> body, Scope closure) {
		this.name = name;
		this.parameters = parameters;
		this.defaults = new MutableVariant[parameters.length];
		this.body = body;
		this.closure = closure;
		this.nativeBody = null;
	}

	public FunctionInstance(String[] parameters, NativeFunction nativeBody) {
		this.name = null;
		this.parameters = parameters;
		this.defaults = new MutableVariant[parameters.length];
		this.body = null;
		this.closure = null;
		this.nativeBody = nativeBody;
	}

	public int getParameterCount() {
		return parameters.length;
	}

	/**
	 * The value a call that leaves parameter index out passes for it (void until set).
	 */
	public void setDefault(int index, MutableVariant value) {
		defaults[index] = value.copy();
	}

	/**
	 * Calls the function: each parameter gets its argument, or its default when the call leaves it out
	 * (extra arguments are dropped); what the body returns goes to result. self is the value the function
	 * was called on (null or void for a plain call). An AL body runs in a new scope enclosing its closure
	 * (or, for a method written in an object, the object it was called on), each of its statements going
	 * through context.visitor.
	 */
	public void call(RuntimeContext context, MutableVariant self, MutableVariant[] args, MutableVariant result) {
		MutableVariant[] values = new MutableVariant[parameters.length];
		for (int i = 0; i < values.length; i++) {
			MutableVariant given = args != null && i < args.length ? args[i] : defaults[i];
			values[i] = given != null ? given.copy() : new MutableVariant();
		}
		if (nativeBody != null) {
			nativeBody.call(context, self != null ? self : new MutableVariant(), values, result);
			return;
		}
		ObjectInstance object = self != null ? self.getObject() : null;
		Scope scope = new NestedScope(name, object != null && closure instanceof ObjectScope ? object.getScope() : closure);
		for (int i = 0; i < values.length; i++) {
			scope.declare(Identifiers.getId(parameters[i])).set(values[i]);
		}
		Scope saved = context.scope;
		context.scope = scope;
		try {
			body.execute(context);
		} catch (Node.Jump jump) {
			if (jump.value != null) {
				result.set(jump.value);
			}
		} finally {
			context.scope = saved;
		}
	}
}
