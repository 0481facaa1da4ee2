/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.data;

import fr.elsavio.al.visitor.RuntimeContext;

/**
 * Java body of a function: framework methods, dynamic methods and reflected methods.
 */
public interface NativeFunction {

	/**
	 * @param self   the value the function was called on (void when called as a plain function)
	 * @param args   one value per declared parameter, left-out ones holding their default
	 * @param result where the returned value goes (void unless set)
	 */
	void call(RuntimeContext context, MutableVariant self, MutableVariant[] args, MutableVariant result);
}
