/*
 * Runs AL programs end to end through AL.createContext and AL.execute, then reads results back by
 * name from the context's root scope. One syntax object per test instance serves both the
 * interpreter and a direct tokenizer check. Most tests use the visitor of an InterpreterThread
 * built on a freshly set-up MainActivity, while others pass their own visitor, either a counting
 * subclass or a plain RuntimeVisitor. The error tests mark the expected position with '@', strip
 * it before running, and compare that index with the position the exception reports.
 */
package fr.elsavio.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import fr.elsavio.al.data.FunctionInstance;
import fr.elsavio.al.data.Identifiers;
import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.data.NativeFunction;
import fr.elsavio.al.exception.ALRuntimeException;
import fr.elsavio.al.libs.Reflexion;
import fr.elsavio.al.syntax.Syntax;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.al.visitor.RuntimeVisitor;
import fr.elsavio.jasi.ast.AST;
import fr.elsavio.jasi.builder.ASTBuilder;
import fr.elsavio.jasi.exception.JASIException;
import fr.elsavio.jasi.lexer.Token;

import fr.elsavio.algoid.MainActivity;
import fr.elsavio.algoid.thread.InterpreterThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AL language stand-in, run as the app runs it: AL.createContext then AL.execute with the app's visitor.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	private final Syntax syntax = new Syntax();
	private RuntimeContext context;

	{
		// The instance initializer runs before setUp and every test, so the syntax is ready before
		// anything tokenizes or builds a context with it.
		syntax.initalize();
	}

	private LanguageTest run(RuntimeVisitor visitor, String source) {
		// The context is kept in a field so get() and the scope assertions read the state left by
		// the latest run, even when that run threw.
		context = AL.createContext(syntax, visitor);
		AL.execute(syntax, visitor, context, source);
		return this;
	}

	private InterpreterThread thread;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume, so the thread wraps a
		// running activity and getExecution() can supply the app's visitor.
		thread = new InterpreterThread(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private LanguageTest run(String source) {
		return run(thread.getExecution(), source);
	}

	/**
	 * Returns null when the root scope finds no such name; the tests rely on this to show that
	 * block and loop variables do not leak.
	 */
	private String get(String name) {
		MutableVariant variable = context.root.find(Identifiers.getId(name));
		return variable == null ? null : variable.toString();
	}

	@Test
	public void tokenizesForTheEditor() {
		StringBuilder sb = new StringBuilder();
		for (Token token : syntax.tokenize("set x1=2.5 <= y; // c\nif (!true) \"a\\\"b\" /* d")) {
			sb.append(token.getType()).append(' ').append(token.getText()).append(' ').append(token.getPos()).append('|');
		}
		assertEquals("KEYWORD set 0|IDENT x1 4|SYMBOL = 6|NUMBER 2.5 7|SYMBOL <= 11|IDENT y 14|SYMBOL ; 15|COMMENT // c 17|"
				+ "KEYWORD if 22|SYMBOL ( 25|SYMBOL ! 26|BOOLEAN true 27|SYMBOL ) 31|STRING \"a\\\"b\" 33|COMMENT /* d 40|",
				sb.toString());
	}

	@Test
	public void runsEachConstruct() {
		run("set a = 1 + 2 * 3 - 4 / 2 % 3;\n"
				+ "set s = \"n\\t\" + 1 + true;\n"
				+ "set c = 3 > 2 && 2 >= 2 and 1 < 2 && 1 <= 1 && 1 != 2 && \"a\" == \"a\" && !(1 == 2) && not false;\n"
				+ "set lazy = false && unknown || true;\n"
				+ "set n = -a; n++; n += 10; n--; n *= 2; n -= 1; n /= 3;\n"
				+ "set branch; if (a > 10) { branch = \"big\"; } else if (a > 3) { branch = \"mid\"; } else { branch = \"small\"; }\n"
				+ "set count = 0; loop (3) { count++; } for (set i = 0; i < 4; i++) { count += i; };\n"
				+ "set w = 0; while (w < 5) { w++; if (w == 3) { break; } }\n"
				+ "do { w += 10; } until (w > 20)\n"
				+ "set arr = array {1, \"b\", array {3}}; arr[0] = arr[2][0] + 1; set e = \"hey\"[1];\n"
				+ "set f = function (x, y) { return x * y; }; set p = f(6, 7) + f(2);\n"
				+ "{ set inner = 1; a = a + inner; }");
		// Worked values: a = 1 + 6 - (2 % 3) = 5, and the final block adds inner to make 6. n goes
		// -5, -4, 6, 5, 10, 9, 3. count is 3 from loop plus 0+1+2+3 = 9. w breaks at 3, and the do
		// loop adds 10 twice to reach 23.
		assertEquals("6|n\t1true|true|true|3|mid|9|23|{4, b, {3}}|e|42", get("a") + "|" + get("s") + "|" + get("c") + "|"
				+ get("lazy") + "|" + get("n") + "|" + get("branch") + "|" + get("count") + "|" + get("w") + "|" + get("arr")
				+ "|" + get("e") + "|" + get("p"));
		assertNull(get("inner"));
		assertNull(get("i"));
		// After blocks, loops and function calls, the run leaves the current scope back on the
		// root.
		assertSame(context.root, context.scope);
	}

	@Test
	public void functionsRecurseAndClose() {
		run("set fact = function (n) { if (n <= 1) { return 1; } return n * fact(n - 1); };\n"
				+ "set counter = function () { set c = 0; return function () { c++; return c; }; };\n"
				+ "set k1 = counter(); set k2 = counter(); k1(); k1();\n"
				+ "set r = fact(10) + \",\" + k1() + \",\" + k2();");
		// 10! = 3628800; k1 is called twice before the third call returns 3, while k2 owns a
		// separate c and returns 1.
		assertEquals("3628800,3,1", get("r"));
	}

	@Test
	public void objectsInheritCopyAndReachSupers() {
		run("set animal = object () { set name = \"animal\"; set speak = function () { return this.name; }; };\n"
				+ "set dog = new animal; dog.name = \"Rex\";\n"
				+ "set puppy = object (animal) { set name = \"puppy\"; set up = function () { return supers[0].name; }; };\n"
				+ "set p = new puppy;\n"
				+ "set r = animal.speak() + \",\" + dog.speak() + \",\" + p.speak() + \",\" + p.up();");
		// Assigning dog.name leaves animal's own name untouched, puppy's name overrides the
		// parent's, and supers[0] still reaches animal's value.
		assertEquals("animal,Rex,puppy,animal", get("r"));
	}

	/** Counts the statements it runs, declares util.twice and string.length, records imports. */
	private static class Counting extends RuntimeVisitor {
		int statements;
		String imported;

		@Override
		public void declareFramework(ASTBuilder builder, RuntimeContext context) {
			// util.twice doubles its first argument, and the string method length counts
			// characters, so len = 4 + 6 = 10.
			builder.addMethod(builder.addObject("util"), "twice", new NativeFunction() {
				public void call(RuntimeContext c, MutableVariant self, MutableVariant[] args, MutableVariant result) {
					result.setNumber(args[0].getNumber() * 2);
				}
			}, "x");
			context.getDynamicMethods().put(MutableVariant.Type.STRING, "length", new FunctionInstance(new String[0], new NativeFunction() {
				public void call(RuntimeContext c, MutableVariant self, MutableVariant[] args, MutableVariant result) {
					result.setNumber(self.toString().length());
				}
			}));
		}

		@Override
		public void visitStatement(AST<?, RuntimeContext> statement, RuntimeContext context) {
			statements++;
			super.visitStatement(statement, context);
		}

		@Override
		public void visitImport(AST<?, RuntimeContext> statement, String fileName, RuntimeContext context) {
			// Only the file name is recorded; super is not called, so nothing is loaded.
			imported = fileName;
		}
	}

	@Test
	public void visitorSeesNestedStatementsAndAddsFramework() {
		Counting visitor = new Counting();
		run(visitor, "set f = function () { set a = 1; return a; };\n"
				+ "loop (2) { f(); }\n"
				+ "import \"lib.al\";\n"
				+ "set len = \"abcd\".length() + util.twice(3);\n"
				+ "for (set j = 0; j < 3; j++) {}");
		// an empty loop body is visited at each turn (Stop must reach `while (true) {}`)
		assertEquals(5 + 2 * 3 + 3, visitor.statements);
		assertEquals("lib.al", visitor.imported);
		assertEquals("10", get("len"));
	}

	public static class Target {
		public int add(int a, int b) { return a + b; }
		public String greet() { return "hi"; }
		public String greet(String name) { return "hi " + name; }
		public Target self() { return this; }
	}

	@Test
	public void reflectedObjectCallsJava() {
		String source = "set r = t.add(2, 3) + t.greet() + t.greet(\"x\") + t.self().greet(); t.@add(\"a\", 1);";
		context = AL.createContext(syntax, new RuntimeVisitor());
		// t is declared in the root scope as a reflected wrapper around a Target instance.
		context.root.declare(Identifiers.getId("t")).setObject(Reflexion.buildObject(context, Target.class, new Target()));
		try {
			// r is assigned before t.add("a", 1) fails, so the error must point at "add" and r
			// must still hold "5hihi xhi".
			AL.execute(syntax, context.visitor, context, source.replace("@", ""));
			fail();
		} catch (ALRuntimeException e) {
			assertEquals(source.indexOf('@'), e.getToken().getPos());
		}
		assertEquals("5hihi xhi", get("r"));
	}

	/** '@' marks where the error must be reported. */
	@Test
	public void reportsErrorsWhereTheyHappen() {
		String[] syntaxErrors = {"set x = (1 + @;", "set s = @\"abc\\\"", "set x = 1; @/* open", "1 @= 2;", "if (1) { @"};
		String[] runtimeErrors = {"set x = 1;\n@y = 2;", "set x = @z + 1;", "set f = 1; @f();", "set a = array {1}; a@[1];",
				"set a = 1; a@[0] = 2;", "set o = object () {}; set x = o @* 2;", "set o = object () {}; o.@z;",
				"set x = @new 1;", "set g = function () { return @q; }; loop (2) { g(); }", "@this;"};
		for (String source : syntaxErrors) {
			try {
				run(source.replace("@", ""));
				fail(source);
			} catch (JASIException e) {
				// Syntax errors surface as JASIException with a plain position, while runtime
				// errors carry the offending token.
				assertEquals(source, source.indexOf('@'), e.getPos());
			}
		}
		for (String source : runtimeErrors) {
			try {
				run(source.replace("@", ""));
				fail(source);
			} catch (ALRuntimeException e) {
				assertEquals(source, source.indexOf('@'), e.getToken().getPos());
				// Even a failed run, including one thrown inside a function called from a loop,
				// leaves the scope back on the root.
				assertSame(source, context.root, context.scope);
			}
		}
	}
}
