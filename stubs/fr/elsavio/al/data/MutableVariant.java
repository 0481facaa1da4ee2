/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.data;

import java.util.List;

/**
 * An AL value whose type and content can change: void, boolean, number, string, array, function or object.
 */
public class MutableVariant {

	public enum Type {
		VOID, BOOLEAN, NUMBER, STRING, ARRAY, FUNCTION, OBJECT
	}

	private Type type = Type.VOID;
	private Object value;

	public MutableVariant() {
	}

	public MutableVariant(ObjectInstance object) {
		setObject(object);
	}

	public Type getType() {
		return type;
	}

	public boolean isVoid() {
		return type == Type.VOID;
	}

	/**
	 * Copies another value into this one; arrays, functions and objects are shared, not cloned.
	 */
	public MutableVariant set(MutableVariant other) {
		type = other.type;
		value = other.value;
		return this;
	}

	public MutableVariant copy() {
		return new MutableVariant().set(this);
	}

	private MutableVariant set(Type type, Object value) {
		this.type = type;
		this.value = value;
		return this;
	}

	public MutableVariant setVoid() {
		return set(Type.VOID, null);
	}

	public MutableVariant setBoolean(boolean b) {
		return set(Type.BOOLEAN, b);
	}

	public MutableVariant setNumber(double n) {
		return set(Type.NUMBER, n);
	}

	public MutableVariant setString(String s) {
		return set(Type.STRING, s);
	}

	public MutableVariant setArray(List<MutableVariant> array) {
		return set(Type.ARRAY, array);
	}

	public MutableVariant setFunction(FunctionInstance function) {
		return set(Type.FUNCTION, function);
	}

	public MutableVariant setObject(ObjectInstance object) {
		return set(Type.OBJECT, object);
	}

	/**
	 * Truth of the value: false for void, false, 0 and the empty string.
	 */
	public boolean getBoolean() {
		switch (type) {
			case VOID: return false;
			case BOOLEAN: return (Boolean) value;
			case NUMBER: return (Double) value != 0;
			case STRING: return !((String) value).isEmpty();
			default: return true;
		}
	}

	/**
	 * Number of the value: booleans give 1 or 0, strings their numeric reading (0 when none), void 0.
	 */
	public double getNumber() {
		switch (type) {
			case NUMBER: return (Double) value;
			case BOOLEAN: return (Boolean) value ? 1 : 0;
			case STRING:
				try {
					return Double.parseDouble(((String) value).trim());
				} catch (NumberFormatException e) {
					return 0;
				}
			default: return 0;
		}
	}

	public String getString() {
		return toString();
	}

	@SuppressWarnings("unchecked")
	public List<MutableVariant> getArray() {
		return type == Type.ARRAY ? (List<MutableVariant>) value : null;
	}

	public FunctionInstance getFunction() {
		return type == Type.FUNCTION ? (FunctionInstance) value : null;
	}

	public ObjectInstance getObject() {
		return type == Type.OBJECT ? (ObjectInstance) value : null;
	}

	/**
	 * The value as text: whole numbers without decimals, arrays as {a, b}, functions and objects as nothing.
	 */
	@Override
	public String toString() {
		switch (type) {
			case BOOLEAN:
			case STRING:
				return String.valueOf(value);
			case NUMBER:
				double d = (Double) value;
				return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
			case ARRAY:
				StringBuilder sb = new StringBuilder("{");
				for (MutableVariant item : getArray()) {
					sb.append(sb.length() > 1 ? ", " : "").append(item);
				}
				return sb.append("}").toString();
			default:
				return "";
		}
	}
}
