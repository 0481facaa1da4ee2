/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.ast;

import fr.elsavio.al.ast.Node.Expr;
import fr.elsavio.al.ast.Statements.Block;
import fr.elsavio.al.data.FunctionInstance;
import fr.elsavio.al.data.Identifiers;
import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.data.MutableVariant.Type;
import fr.elsavio.al.data.ObjectInstance;
import fr.elsavio.al.exception.ALRuntimeException;
import fr.elsavio.al.scope.NestedScope;
import fr.elsavio.al.scope.ObjectScope;
import fr.elsavio.al.scope.Scope;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.jasi.lexer.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * The expressions of AL.
 */
public final class Expressions {

	private Expressions() {}

	/**
	 * The number of an operand; arrays, functions and objects are no operands.
	 */
	static double number(MutableVariant v, Node at) {
		if (v.getType() == Type.ARRAY || v.getType() == Type.FUNCTION || v.getType() == Type.OBJECT) {
			throw at.error(String.format("Wrong operand type [%s] !", v.getType().toString().toLowerCase()));
		}
		return v.getNumber();
	}

	static boolean equal(MutableVariant l, MutableVariant r) {
		boolean ls = l.getType() == Type.STRING, rs = r.getType() == Type.STRING;
		if (!isScalar(l) || !isScalar(r)) {
			return l.getType() == r.getType() && l.getArray() == r.getArray() && l.getFunction() == r.getFunction()
					&& l.getObject() == r.getObject();
		}
		return ls || rs ? l.toString().equals(r.toString()) : l.getNumber() == r.getNumber();
	}

	private static boolean isScalar(MutableVariant v) {
		return v.getType() == Type.BOOLEAN || v.getType() == Type.NUMBER || v.getType() == Type.STRING;
	}

	/**
	 * A binary operator other than && and || (a string on either side of + concatenates).
	 */
	static MutableVariant operate(String op, MutableVariant l, MutableVariant r, Node at) {
		MutableVariant res = new MutableVariant();
		if (op.equals("==") || op.equals("!=")) {
			return res.setBoolean(equal(l, r) == op.equals("=="));
		}
		if (op.equals("+") && (l.getType() == Type.STRING || r.getType() == Type.STRING)) {
			return res.setString(l.toString() + r.toString());
		}
		if (op.length() > 1 || op.equals("<") || op.equals(">")) {
			int c = l.getType() == Type.STRING && r.getType() == Type.STRING ? l.toString().compareTo(r.toString())
					: Double.compare(number(l, at), number(r, at));
			return res.setBoolean(op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0);
		}
		double a = number(l, at), b = number(r, at);
		switch (op.charAt(0)) {
			case '+': return res.setNumber(a + b);
			case '-': return res.setNumber(a - b);
			case '*': return res.setNumber(a * b);
			case '/': return res.setNumber(a / b);
			default: return res.setNumber(a % b);
		}
	}

	public static class Literal extends Expr {
		private final MutableVariant value;

		public Literal(Token token, MutableVariant value) {
			super(token);
			this.value = value;
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			return value.copy();
		}
	}

	public static class Name extends Expr {
		private final int id;

		public Name(Token token) {
			super(token);
			this.id = Identifiers.getId(token.getText());
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			return ref(context);
		}

		@Override
		public MutableVariant ref(RuntimeContext context) {
			MutableVariant variable = context.scope.find(id);
			if (variable == null) {
				throw error(String.format("Unknown variable [%s] !", getToken().getText()));
			}
			return variable;
		}

		@Override
		public boolean isAssignable() {
			return true;
		}
	}

	/**
	 * `this`: the object of the nearest enclosing object scope; `supers`: the array of its parents.
	 */
	public static class This extends Expr {
		public This(Token token) {
			super(token);
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			Scope scope = context.scope;
			while (!(scope instanceof ObjectScope)) {
				if (!(scope instanceof NestedScope)) {
					throw error(String.format("[%s] outside of an object !", getToken().getText()));
				}
				scope = ((NestedScope) scope).getEnclosing();
			}
			ObjectScope object = (ObjectScope) scope;
			if (getToken().getText().equals("this")) {
				return new MutableVariant(object.getInstance());
			}
			List<MutableVariant> parents = new ArrayList<MutableVariant>();
			for (ObjectScope parent : object.getParents()) {
				parents.add(new MutableVariant(parent.getInstance()));
			}
			return new MutableVariant().setArray(parents);
		}
	}

	/**
	 * `-e`, `!e` (`not e`), `new e`.
	 */
	public static class Unary extends Expr {
		private final Expr operand;

		public Unary(Token token, Expr operand) {
			super(token);
			this.operand = operand;
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			MutableVariant v = operand.eval(context);
			String op = getToken().getText();
			if (op.equals("-")) {
				return new MutableVariant().setNumber(-number(v, this));
			}
			if (!op.equals("new")) {
				return new MutableVariant().setBoolean(!v.getBoolean());
			}
			if (v.getObject() == null) {
				throw error("Only objects can be created with new !");
			}
			return new MutableVariant(v.getObject().copy());
		}
	}

	public static class Binary extends Expr {
		private final String op;
		private final Expr left, right;

		public Binary(Token token, String op, Expr left, Expr right) {
			super(token);
			this.op = op;
			this.left = left;
			this.right = right;
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			MutableVariant l = left.eval(context).copy();
			if (op.equals("&&") || op.equals("||")) {
				boolean b = l.getBoolean();
				return new MutableVariant().setBoolean(b == op.equals("&&") ? right.eval(context).getBoolean() : b);
			}
			return operate(op, l, right.eval(context), this);
		}
	}

	/**
	 * `a = e`, `a += e`, `a -= e`, `a *= e`, `a /= e`.
	 */
	public static class Assign extends Expr {
		private final Expr target, value;

		public Assign(Token token, Expr target, Expr value) {
			super(token);
			this.target = target;
			this.value = value;
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			MutableVariant variable = target.ref(context);
			MutableVariant v = value.eval(context);
			String op = getToken().getText();
			return variable.set(op.equals("=") ? v : operate(op.substring(0, 1), variable, v, this));
		}
	}

	/**
	 * `a++`, `a--`: the value before.
	 */
	public static class Postfix extends Expr {
		private final Expr target;

		public Postfix(Token token, Expr target) {
			super(token);
			this.target = target;
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			MutableVariant variable = target.ref(context);
			MutableVariant before = variable.copy();
			variable.setNumber(number(variable, this) + (getToken().getText().equals("++") ? 1 : -1));
			return before;
		}
	}

	/**
	 * `f(args)`; `v.m(args)` calls the member m of the object v with v as self, or, on another value, the
	 * dynamic method of its type.
	 */
	public static class Call extends Expr {
		private final Expr callee;
		private final List<Expr> args;

		public Call(Token token, Expr callee, List<Expr> args) {
			super(token);
			this.callee = callee;
			this.args = args;
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			MutableVariant self = null;
			FunctionInstance function;
			if (callee instanceof Member) {
				Member member = (Member) callee;
				self = member.target.eval(context);
				MutableVariant m = member.find(self);
				function = m != null ? m.getFunction() : context.getDynamicMethods().get(self.getType(), member.name);
				if (m == null && function == null) {
					throw member.unknown(self);
				}
			} else {
				function = callee.eval(context).getFunction();
			}
			if (function == null) {
				throw callee.error("Not a function !");
			}
			MutableVariant[] values = new MutableVariant[args.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = args.get(i).eval(context).copy();
			}
			MutableVariant result = new MutableVariant();
			try {
				function.call(context, self, values, result);
			} catch (ALRuntimeException e) {
				throw e.getToken() != null ? e : error(e.getMessage());
			}
			return result;
		}
	}

	/**
	 * `a[i]` on an array (assignable) or a string (one character).
	 */
	public static class Index extends Expr {
		private final Expr target, index;

		public Index(Token token, Expr target, Expr index) {
			super(token);
			this.target = target;
			this.index = index;
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			MutableVariant v = target.eval(context);
			if (v.getType() != Type.STRING) {
				return ref(v, context);
			}
			String s = v.toString();
			int i = position(s.length(), context);
			return new MutableVariant().setString(s.substring(i, i + 1));
		}

		@Override
		public MutableVariant ref(RuntimeContext context) {
			return ref(target.eval(context), context);
		}

		private MutableVariant ref(MutableVariant v, RuntimeContext context) {
			List<MutableVariant> array = v.getArray();
			if (array == null) {
				throw error(String.format("Cannot index a value of type [%s] !", v.getType().toString().toLowerCase()));
			}
			return array.get(position(array.size(), context));
		}

		private int position(int size, RuntimeContext context) {
			double i = index.eval(context).getNumber();
			if (i < 0 || i >= size) {
				throw error("Index out of bounds !");
			}
			return (int) i;
		}

		@Override
		public boolean isAssignable() {
			return true;
		}
	}

	/**
	 * `o.m`: a member of the object o or of its parents.
	 */
	public static class Member extends Expr {
		final Expr target;
		final String name;
		private final int id;

		public Member(Token token, Expr target) {
			super(token);
			this.target = target;
			this.name = token.getText();
			this.id = Identifiers.getId(name);
		}

		MutableVariant find(MutableVariant v) {
			return v.getObject() == null ? null : v.getObject().getScope().findMember(id);
		}

		ALRuntimeException unknown(MutableVariant v) {
			return error(String.format("Unknown member [%s] for type [%s] !", name, v.getType().toString().toLowerCase()));
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			return ref(context);
		}

		@Override
		public MutableVariant ref(RuntimeContext context) {
			MutableVariant v = target.eval(context);
			MutableVariant member = find(v);
			if (member == null) {
				throw unknown(v);
			}
			return member;
		}

		@Override
		public boolean isAssignable() {
			return true;
		}
	}

	/**
	 * `array {a, b}`.
	 */
	public static class ArrayLiteral extends Expr {
		private final List<Expr> items;

		public ArrayLiteral(Token token, List<Expr> items) {
			super(token);
			this.items = items;
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			List<MutableVariant> array = new ArrayList<MutableVariant>();
			for (Expr item : items) {
				array.add(item.eval(context).copy());
			}
			return new MutableVariant().setArray(array);
		}
	}

	/**
	 * `function (a, b) { ... }`: closed over the current scope.
	 */
	public static class FunctionLiteral extends Expr {
		private final String name;
		private final String[] parameters;
		private final Block body;

		public FunctionLiteral(Token token, String name, String[] parameters, Block body) {
			super(token);
			this.name = name;
			this.parameters = parameters;
			this.body = body;
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			return new MutableVariant().setFunction(new FunctionInstance(name, parameters, body, context.scope));
		}
	}

	/**
	 * `object (parents) { ... }`: the body runs in the new object's scope, where its `set`s declare members.
	 */
	public static class ObjectLiteral extends Expr {
		private final String name;
		private final List<Expr> parents;
		private final Block body;

		public ObjectLiteral(Token token, String name, List<Expr> parents, Block body) {
			super(token);
			this.name = name;
			this.parents = parents;
			this.body = body;
		}

		@Override
		public MutableVariant eval(RuntimeContext context) {
			List<ObjectScope> scopes = new ArrayList<ObjectScope>();
			for (Expr parent : parents) {
				ObjectInstance object = parent.eval(context).getObject();
				if (object == null) {
					throw parent.error("A parent must be an object !");
				}
				scopes.add(object.getScope());
			}
			ObjectInstance object = new ObjectInstance(name, context.scope, scopes);
			Scope saved = context.scope;
			context.scope = object.getScope();
			try {
				body.execute(context);
			} finally {
				context.scope = saved;
			}
			return new MutableVariant(object);
		}
	}
}
