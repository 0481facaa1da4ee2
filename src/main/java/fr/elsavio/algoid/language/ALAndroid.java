/*
 * Builds the runtime for AL programs on Android: declareFramework registers native methods whose
 * view calls go through ui and sync, which post them to the UI thread and block the interpreter
 * until they finish. Callbacks from touches, sensors, inputs and timers go the other way, back to
 * the interpreter thread as posted tasks that set a function's defaults and call it.
 * visitStatement checks for Stop before each statement and keeps currentStatement, which sync
 * hands on with each posted view call. The interpreter thread's monitor is shared with the debug
 * and step-by-step visitors for waiting.
 */
package fr.elsavio.algoid.language;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.InputType;

import fr.elsavio.al.AL;
import fr.elsavio.al.data.FunctionInstance;
import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.data.NativeFunction;
import fr.elsavio.al.data.ObjectInstance;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.al.visitor.RuntimeVisitor;
import fr.elsavio.algoid.MainActivity;
import fr.elsavio.algoid.language.exception.FileNotFoundException;
import fr.elsavio.algoid.language.sensor.ALDataSensorEventListener;
import fr.elsavio.algoid.language.sensor.ALMotionSensorEventListener;
import fr.elsavio.algoid.plugin.PluginLoader;
import fr.elsavio.algoid.thread.InterpreterThread;
import fr.elsavio.algoid.tools.FileSystemManager;
import fr.elsavio.algoid.tools.Logger;
import fr.elsavio.algoid.view.Algo;
import fr.elsavio.algoid.view.Invit;
import fr.elsavio.jasi.ast.AST;
import fr.elsavio.jasi.builder.ASTBuilder;

import java.io.File;
import java.util.List;

/**
 * The app's AL run: declares the framework objects algo, text and util, ends the run at the next
 * statement after Stop, and imports the files found beside the current one.
 */
public class ALAndroid extends RuntimeVisitor {

	/**
	 * Colours 0 to 15 of algo.setColor and algo.setBgColor: black, blue, green, cyan, red, magenta,
	 * brown, light grey, dark grey, light blue, light green, light cyan, light red, light magenta,
	 * yellow, white.
	 */
	public static final int[] PALETTE = {
		0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA, 0xFFAA0000, 0xFFAA00AA, 0xFFAA5500, 0xFFAAAAAA,
		0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFF55FF, 0xFFFFFF55, 0xFFFFFFFF
	};

	private final InterpreterThread thread;

	/**
	 * The statement running now: where a failing view call is reported.
	 */
	private AST<?, RuntimeContext> currentStatement;

	public ALAndroid(InterpreterThread thread) {
		this.thread = thread;
	}

	@Override
	public void declareFramework(ASTBuilder builder, RuntimeContext context) {
		// Read once per run; every lambda below captures these three objects.
		final MainActivity activity = thread.getActivity();
		final Algo view = activity.getAlgo();
		final Invit invit = activity.getInvit();

		// Left-out "filled" parameters are void, which reads as false.
		ObjectInstance algo = builder.addObject("algo");
		// In each native body, a holds the arguments in parameter order and r receives the return
		// value.
		ui(builder, algo, "go", (c, s, a, r) -> view.go(f(a[0])), "distance");
		ui(builder, algo, "jump", (c, s, a, r) -> view.jump(f(a[0])), "distance");
		ui(builder, algo, "goTo", (c, s, a, r) -> view.goTo(f(a[0]), f(a[1])), "x", "y");
		ui(builder, algo, "lineTo", (c, s, a, r) -> view.lineTo(f(a[0]), f(a[1])), "x", "y");
		ui(builder, algo, "rotate", (c, s, a, r) -> view.rotate(f(a[0])), "angle");
		// Runs inside sync, so reading the angle and rotating happen together on the UI thread;
		// e.g. angle 90 and turnLeft(30) give rotate(60).
		ui(builder, algo, "turnLeft", (c, s, a, r) -> view.rotate(view.getAngle() - f(a[0])), "angle");
		ui(builder, algo, "turnRight", (c, s, a, r) -> view.rotate(view.getAngle() + f(a[0])), "angle");
		ui(builder, algo, "circle", (c, s, a, r) -> view.circle(f(a[0]), style(a[1])), "radius", "filled");
		ui(builder, algo, "oval", (c, s, a, r) -> view.oval(f(a[0]), f(a[1]), style(a[2])), "width", "height", "filled");
		ui(builder, algo, "rect", (c, s, a, r) -> view.rect(f(a[0]), f(a[1]), style(a[2])), "width", "height", "filled");
		// path reads a[0] for the points and a[1] to close the path, and style reads the same
		// a[1].
		ui(builder, algo, "path", (c, s, a, r) -> view.path(path(view, a), style(a[1])), "points", "filled");
		ui(builder, algo, "curve", (c, s, a, r) -> view.curve(path(view, a), style(a[1])), "points", "filled");
		ui(builder, algo, "text", (c, s, a, r) -> view.text(a[0].toString()), "text");
		ui(builder, algo, "setColor", (c, s, a, r) -> view.setColor(color(a[0])), "color");
		ui(builder, algo, "setBgColor", (c, s, a, r) -> view.setBgColor(color(a[0])), "color");
		ui(builder, algo, "setAlpha", (c, s, a, r) -> view.setCurrentAlpha(f(a[0])), "alpha");
		ui(builder, algo, "setStroke", (c, s, a, r) -> view.setStrockWidth(f(a[0])), "width");
		ui(builder, algo, "setTextSize", (c, s, a, r) -> view.setTextSize(i(a[0])), "size");
		ui(builder, algo, "show", (c, s, a, r) -> view.show());
		ui(builder, algo, "hide", (c, s, a, r) -> view.hide());
		ui(builder, algo, "clear", (c, s, a, r) -> view.clear());
		ui(builder, algo, "autoClear", (c, s, a, r) -> view.autoClear());
		ui(builder, algo, "removeFirst", (c, s, a, r) -> view.removeFirst());
		ui(builder, algo, "removeLast", (c, s, a, r) -> view.removeLast());
		ui(builder, algo, "setMaxDrawable", (c, s, a, r) -> view.setMaxDrawable(i(a[0])), "count");
		// ui returns the FunctionInstance, so setDefault chains on it: scale is 1 when left out.
		// The new sprite's id is returned through r.
		ui(builder, algo, "createSprite", (c, s, a, r) -> r.setNumber(view.createSprite(argb(a[0]), i(a[1]), i(a[2]))),
				"colors", "width", "scale").setDefault(2, number(1));
		ui(builder, algo, "removeSprite", (c, s, a, r) -> view.removeSprite(i(a[0])), "id");
		ui(builder, algo, "sprite", (c, s, a, r) -> view.sprite(i(a[0])), "id");
		ui(builder, algo, "getSpriteWidth", (c, s, a, r) -> r.setNumber(view.getSpriteWidth(i(a[0]))), "id");
		// Registered without ui, so these getters read the view from the interpreter thread and do
		// not wait for the UI thread.
		builder.addMethod(algo, "getX", (c, s, a, r) -> r.setNumber(view.getTurtleX()));
		builder.addMethod(algo, "getY", (c, s, a, r) -> r.setNumber(view.getTurtleY()));
		builder.addMethod(algo, "getAngle", (c, s, a, r) -> r.setNumber(view.getAngle()));
		builder.addMethod(algo, "getWidth", (c, s, a, r) -> r.setNumber(activity.getAlgoWidth()));
		builder.addMethod(algo, "getHeight", (c, s, a, r) -> r.setNumber(activity.getAlgoHeight()));
		ui(builder, algo, "onTouch", (c, s, a, r) -> {
			thread.setKeepAlive();
			// The sliding menu would take the touches; stopExecution shows it again.
			activity.hideSlidingMenu();
			view.addOnTouchListener((v, e) -> {
				// Returning true consumes the touch, so the view does not handle it further.
				post(c, a[0].getFunction(), number(e.getX()), number(e.getY()));
				return true;
			});
		}, "f");
		// The threshold defaults to 0.5 when left out; the callback passes x, y and z to the
		// program's function.
		ui(builder, algo, "onAccelerometer", (c, s, a, r) -> listen(view, Sensor.TYPE_ACCELEROMETER,
				new ALMotionSensorEventListener(activity, (l, x, y, z) -> post(c, a[0].getFunction(), number(x), number(y), number(z)),
						f(a[1]), false)), "f", "threshold").setDefault(1, number(0.5));
		// The light threshold defaults to 1 when left out.
		ui(builder, algo, "onLight", (c, s, a, r) -> listen(view, Sensor.TYPE_LIGHT,
				new ALDataSensorEventListener((l, value) -> post(c, a[0].getFunction(), number(value)), f(a[1]))),
				"f", "threshold").setDefault(1, number(1));

		ObjectInstance text = builder.addObject("text");
		ui(builder, text, "output", (c, s, a, r) -> invit.addOutput(a[0].toString()), "value");
		ui(builder, text, "inputText", (c, s, a, r) -> input(invit, c, a, InputType.TYPE_CLASS_TEXT, false), "prompt", "f");
		// The flags allow decimal and signed numbers in the input field.
		ui(builder, text, "inputNumber", (c, s, a, r) -> input(invit, c, a, InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, true), "prompt", "f");
		ui(builder, text, "clear", (c, s, a, r) -> invit.clear());

		ObjectInstance util = builder.addObject("util");
		builder.addMethod(util, "info", (c, s, a, r) -> Logger.info(a[0].toString()), "message");
		builder.addMethod(util, "warning", (c, s, a, r) -> Logger.warning(a[0].toString()), "message");
		builder.addMethod(util, "error", (c, s, a, r) -> Logger.error(a[0].toString()), "message");
		// Not wrapped in ui: the timer is registered straight from the interpreter thread. The
		// cast truncates, so a delay of 1.9 waits 1 ms.
		builder.addMethod(util, "postDelayed", (c, s, a, r) -> delay(c, a[0].getFunction(), (long) a[1].getNumber(), false), "f", "delay");
		builder.addMethod(util, "postPeriodic", (c, s, a, r) -> delay(c, a[0].getFunction(), (long) a[1].getNumber(), true), "f", "period");
		// The title, thread, context and function are put in static fields of ALActivityAdapter
		// before the activity is started, since the Intent carries only the class.
		ui(builder, util, "startActivity", (c, s, a, r) -> {
			ALActivityAdapter.title = a[0].toString();
			ALActivityAdapter.interpreter = thread;
			ALActivityAdapter.context = c;
			ALActivityAdapter.create = a[1].getFunction();
			activity.startActivity(new Intent(activity, ALActivityAdapter.class));
		}, "title", "f");

		// Plug-ins add their objects and dynamic methods after the built-in ones, into the same
		// builder and context.
		PluginLoader.getInstance().addFrameworkObjects(builder);
		PluginLoader.getInstance().addDynamicMethods(context, context.getDynamicMethods());
	}

	@Override
	public void visitStatement(AST<?, RuntimeContext> statement, RuntimeContext context) {
		// Statements can also run on the UI thread when a native body calls back into the program;
		// the interrupt flag is tested only on the interpreter thread, and isInterrupted leaves it
		// set.
		if (thread.isStopping() || (Thread.currentThread() == thread && thread.isInterrupted())) {
			throw new InterpreterThread.RuntimeInterruptedException();
		}
		// Restored afterwards, so a view call after a nested call reports its own statement.
		AST<?, RuntimeContext> previous = currentStatement;
		currentStatement = statement;
		super.visitStatement(statement, context);
		currentStatement = previous;
	}

	@Override
	public void visitImport(AST<?, RuntimeContext> statement, String fileName, RuntimeContext context) {
		// Imports resolve against the folder of the running file; e.g. with /x/a.al running,
		// import "b.al" loads /x/b.al.
		File file = new File(thread.getCurrentFile().getParentFile(), fileName);
		if (!file.exists()) {
			throw new FileNotFoundException(fileName, statement);
		}
		// The imported source runs with the same visitor and context as the importing program.
		AL.execute(thread.getSyntax(), context.visitor, context, FileSystemManager.loadFile(file.getAbsolutePath()));
	}

	/**
	 * The value a call of f leaves out for its parameter index (a callback's argument); f may take fewer.
	 */
	public static void setOptionalParameter(FunctionInstance f, int index, MutableVariant value) {
		// Arguments beyond the function's parameters are dropped; e.g. a touch gives x and y, and
		// a one-parameter function gets only x.
		if (index < f.getParameterCount()) {
			f.setDefault(index, value);
		}
	}

	public static void callFunction(RuntimeContext context, FunctionInstance f, MutableVariant returnValue) {
		// No arguments are passed, so each parameter takes its default, which is where
		// setOptionalParameter put the callback's values.
		f.call(context, null, new MutableVariant[0], returnValue);
	}

	/**
	 * Declares a method whose body runs on the UI thread.
	 */
	private FunctionInstance ui(ASTBuilder builder, ObjectInstance object, String name, final NativeFunction body, String... parameters) {
		// The body runs inside sync, so the interpreter waits until the UI thread has finished it.
		return builder.addMethod(object, name, (c, s, a, r) -> sync(() -> body.call(c, s, a, r)), parameters);
	}

	/**
	 * Runs a view call on the UI thread and waits for it. A call that fails is reported by
	 * ManagedRunnable and leaves the run waiting until Stop or the next Run.
	 */
	private void sync(final Runnable call) {
		// On the UI thread already, waiting would deadlock: the posted runnable would only run on
		// this same thread after it stopped blocking.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			call.run();
			return;
		}
		// A one-element array lets the lambda set the flag from the UI thread.
		final boolean[] done = {false};
		// Posting while holding the monitor means the runnable cannot set done and notify before
		// this thread is inside wait, which releases the monitor, so no notify is lost.
		synchronized (thread) {
			thread.getHandler().post(new InterpreterThread.ManagedRunnable(currentStatement, thread, () -> {
				call.run();
				synchronized (thread) {
					done[0] = true;
					thread.notifyAll();
				}
			}));
			try {
				// The debug pause and step wait notify on the same monitor, so a wake-up may not
				// be ours; the loop waits again until done is set.
				while (!done[0]) {
					thread.wait();
				}
			} catch (InterruptedException e) {
				// An interrupt while waiting ends the run as an interpreter stop.
				throw new InterpreterThread.RuntimeInterruptedException();
			}
		}
	}

	/**
	 * Calls f on the interpreter thread with these arguments, unless it is busy.
	 */
	private void post(final RuntimeContext context, final FunctionInstance f, final MutableVariant... args) {
		thread.postWeakTask(() -> call(context, f, args));
	}

	private static void call(RuntimeContext context, FunctionInstance f, MutableVariant... args) {
		// The values stay set as the function's defaults after the call, until the next callback
		// replaces them.
		for (int i = 0; i < args.length; i++) {
			setOptionalParameter(f, i, args[i]);
		}
		// The function's return value is discarded.
		callFunction(context, f, new MutableVariant());
	}

	private void listen(Algo view, int sensorType, SensorEventListener listener) {
		thread.setKeepAlive();
		// The sensor is polled at the SENSOR_DELAY_GAME rate.
		view.addSensorListener(sensorType, SensorManager.SENSOR_DELAY_GAME, listener);
	}

	/**
	 * Asks for a text; the answer (a number when asked) goes to the function args[1].
	 */
	private void input(Invit invit, final RuntimeContext context, final MutableVariant[] args, int inputType, final boolean isNumber) {
		thread.setKeepAlive();
		invit.addInput(args[0].toString(), inputType, answer -> {
			// The answer is always stored as a string first; for number inputs it is turned into a
			// number through the variant's own conversion.
			final MutableVariant value = new MutableVariant().setString(answer.toString());
			// Unlike touch and sensor events, which go through postWeakTask, an answer goes
			// through postTask.
			thread.postTask(() -> call(context, args[1].getFunction(), isNumber ? value.setNumber(value.getNumber()) : value));
		});
	}

	/**
	 * Calls f after delay ms, and again every delay ms when repeated.
	 */
	private void delay(final RuntimeContext context, final FunctionInstance f, final long delay, final boolean repeat) {
		thread.setKeepAlive();
		// An anonymous class rather than a lambda, so this is the Runnable and it can post itself
		// again.
		thread.postDelayedTask(new Runnable() {
			@Override
			public void run() {
				call(context, f);
				if (repeat) {
					// The next run is posted only after call returns, and only for postPeriodic.
					thread.postDelayedTask(this, delay);
				}
			}
		}, delay);
	}

	/**
	 * The points {x1, y1, x2, y2, ...} of args[0], relative to the turtle; closed when args[1] fills it.
	 */
	private static Path path(Algo view, MutableVariant[] args) {
		// The array must hold an even number of values; an odd last x makes get(i + 1) throw.
		List<MutableVariant> points = args[0].getArray();
		Path path = new Path();
		for (int i = 0; i < points.size(); i += 2) {
			// Each point is offset by the turtle's position; e.g. turtle at (100, 50) and points
			// {0, 0, 10, 0} give moveTo(100, 50) then lineTo(110, 50).
			float x = view.getTurtleX() + f(points.get(i)), y = view.getTurtleY() + f(points.get(i + 1));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		// A path is closed only when it is also drawn filled.
		if (args[1].getBoolean()) {
			path.close();
		}
		return path;
	}

	private static Paint.Style style(MutableVariant filled) {
		return filled.getBoolean() ? Paint.Style.FILL : Paint.Style.STROKE;
	}

	/**
	 * A palette index (0..15), else an ARGB number whose alpha 0 means opaque.
	 */
	private static int color(MutableVariant value) {
		// Double to long, then int, keeps the low 32 bits, so an ARGB number above
		// Integer.MAX_VALUE keeps its bits instead of being clamped; 3.7 becomes index 3.
		long n = (long) value.getNumber();
		int color = n >= 0 && n < PALETTE.length ? PALETTE[(int) n] : (int) n;
		// Numbers outside 0..15 pass through as colours; e.g. 0x00FF0000 has alpha 0 and becomes
		// 0xFFFF0000, while -1 is already 0xFFFFFFFF and stays as it is.
		return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
	}

	private static int[] argb(MutableVariant array) {
		List<MutableVariant> values = array.getArray();
		int[] colors = new int[values.size()];
		for (int i = 0; i < colors.length; i++) {
			// The same double to long to int cast as in color, so each value keeps its 32 ARGB
			// bits.
			colors[i] = (int) (long) values.get(i).getNumber();
		}
		return colors;
	}

	private static float f(MutableVariant value) {
		return (float) value.getNumber();
	}

	private static int i(MutableVariant value) {
		// Truncates toward zero, and values outside the int range saturate at its limits.
		return (int) value.getNumber();
	}

	private static MutableVariant number(double value) {
		return new MutableVariant().setNumber(value);
	}
}
