/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.libs;

import fr.elsavio.al.data.FunctionInstance;
import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.data.NativeFunction;
import fr.elsavio.al.data.ObjectInstance;
import fr.elsavio.al.exception.ALRuntimeException;
import fr.elsavio.al.scope.ObjectScope;
import fr.elsavio.al.visitor.RuntimeContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands a Java object to AL programs.
 */
public final class Reflexion {

	private static final Object NONE = new Object();

	private Reflexion() {}

	/**
	 * An object with one method per public method name of type, each calling that method of target
	 * (the overload with as many parameters as the call gives; numbers, strings and booleans converted,
	 * the Java result converted back). context may be null.
	 */
	public static ObjectInstance buildObject(RuntimeContext context, Class<?> type, final Object target) {
		ObjectInstance object = new ObjectInstance(type.getSimpleName(), context != null ? context.root : null,
				new ArrayList<ObjectScope>());
		Map<String, List<Method>> byName = new LinkedHashMap<String, List<Method>>();
		for (Method method : type.getMethods()) {
			if (!byName.containsKey(method.getName())) {
				byName.put(method.getName(), new ArrayList<Method>());
			}
			byName.get(method.getName()).add(method);
		}
		for (Map.Entry<String, List<Method>> entry : byName.entrySet()) {
			final List<Method> overloads = entry.getValue();
			int count = 0;
			for (Method method : overloads) {
				count = Math.max(count, method.getParameterTypes().length);
			}
			String[] parameters = new String[count];
			for (int i = 0; i < count; i++) {
				parameters[i] = "p" + i;
			}
			object.setMember(entry.getKey(), new MutableVariant().setFunction(new FunctionInstance(parameters, new NativeFunction() {
				@Override
				public void call(RuntimeContext context, MutableVariant self, MutableVariant[] args, MutableVariant result) {
					invoke(context, overloads, target, args, result);
				}
			})));
		}
		return object;
	}

	/**
	 * Calls the first overload taking as many parameters as there are non-void arguments, of matching types.
	 * An error has no token: the call reports it at its own.
	 */
	private static void invoke(RuntimeContext context, List<Method> overloads, Object target, MutableVariant[] args,
			MutableVariant result) {
		int count = 0;
		for (MutableVariant arg : args) {
			count += arg.isVoid() ? 0 : 1;
		}
		for (Method method : overloads) {
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			boolean matches = count == types.length;
			for (int i = 0; matches && i < types.length; i++) {
				values[i] = convert(args[i], types[i]);
				matches = values[i] != NONE;
			}
			if (!matches) {
				continue;
			}
			Object value;
			try {
				value = method.invoke(target, values);
			} catch (IllegalAccessException e) {
				throw new ALRuntimeException(String.format("Cannot call [%s] !", method.getName()), null);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				if (e.getCause() instanceof Error) {
					throw (Error) e.getCause();
				}
				throw new RuntimeException(e.getCause());
			}
			if (value instanceof Number) {
				result.setNumber(((Number) value).doubleValue());
			} else if (value instanceof Boolean) {
				result.setBoolean((Boolean) value);
			} else if (value instanceof CharSequence || value instanceof Character) {
				result.setString(value.toString());
			} else if (value != null) {
				result.setObject(buildObject(context, value.getClass(), value));
			}
			return;
		}
		throw new ALRuntimeException(String.format("No method [%s] for these %d arguments !",
				overloads.get(0).getName(), count), null);
	}

	private static Object convert(MutableVariant value, Class<?> type) {
		switch (value.getType()) {
			case NUMBER:
				double d = value.getNumber();
				if (type == int.class || type == Integer.class) return (int) d;
				if (type == long.class || type == Long.class) return (long) d;
				if (type == float.class || type == Float.class) return (float) d;
				return type == double.class || type.isAssignableFrom(Double.class) ? d : NONE;
			case STRING:
				return type.isAssignableFrom(String.class) ? value.getString() : NONE;
			case BOOLEAN:
				return type == boolean.class || type.isAssignableFrom(Boolean.class) ? value.getBoolean() : NONE;
			default:
				return NONE;
		}
	}
}
