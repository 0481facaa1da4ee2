package fr.elsavio.algoid.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.elsavio.algoid.MainActivity;
import fr.elsavio.algoid.R;
import fr.elsavio.algoid.thread.InterpreterThread;
import fr.elsavio.algoid.tools.FileSystemManager;
import fr.elsavio.algoid.tools.Logger;
import fr.elsavio.algoid.view.Algo;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ALAndroidTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Step mode is on by default.
		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_step));
	}

	/** algo draws, text writes, util logs: each reaches its view or file. */
	@Test
	public void frameworkObjectsReachTheirViews() throws Exception {
		// Before any run the canvas already draws in the layout's colour.
		assertEquals(activity.getResources().getColor(R.color.text), activity.getAlgo().getColor());
		run("algo.setColor(4);\nalgo.go(50);\nalgo.turnRight(90);\nalgo.jump(20);\n"
				+ "text.output(algo.getAngle());\nutil.warning(\"careful\");\n");
		idleUntil(this::runIsOver);
		Algo algo = activity.getAlgo();
		assertEquals(20f, algo.getTurtleX(), 0.01f);
		assertEquals(-50f, algo.getTurtleY(), 0.01f);
		assertEquals(90f, algo.getAngle(), 0.01f);
		assertEquals(ALAndroid.PALETTE[4], algo.getColor());
		assertEquals("90\n", output());
		String log = FileSystemManager.loadFile(FileSystemManager.toAppPath(Logger.LOG_FILE_PATH));
		assertTrue(log, log.matches("(?s).*\nW\t[^\t]*\tcareful\n.*"));
	}

	/** A sprite made after another is removed gets a new id; the sprite kept stays as it was. */
	@Test
	public void newSpriteKeepsOthers() throws Exception {
		run("set a = algo.createSprite(array {1, 2}, 2);\nset b = algo.createSprite(array {1, 2, 3}, 3);\n"
				+ "algo.removeSprite(a);\nset c = algo.createSprite(array {1}, 1);\n"
				+ "text.output(c);\ntext.output(algo.getSpriteWidth(b));\n");
		idleUntil(this::runIsOver);
		assertEquals("2\n3\n", output());
	}

	/** onLight calls its function only for a change of at least the threshold. */
	@Test
	public void lightBelowThresholdIsIgnored() throws Exception {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		run("algo.onLight(function (value) {\n\ttext.output(value);\n}, 5);\n");
		idleUntil(() -> !shadowOf(sensors).getListeners().isEmpty());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {10}).build());
		idleUntil(() -> output().equals("10\n"));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {12}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {20}).build());
		idleUntil(() -> output().endsWith("20\n"));
		assertEquals("10\n20\n", output());
	}

	/** A task the UI thread posts while a program runs is queued at once, not after the run. */
	@Test
	public void postingDoesNotWaitForRun() throws Exception {
		final InterpreterThread thread = new InterpreterThread(activity);
		thread.postWeakSource("while (true) {\n}\n", null, () -> {});
		Thread.sleep(300);
		new Thread(() -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			thread.clearTasks();
		}).start();
		long start = System.currentTimeMillis();
		thread.postTask(() -> {});
		long waited = System.currentTimeMillis() - start;
		thread.clearTasks();
		assertTrue(waited + " ms", waited < 2000);
	}

	/** The log panel's reader thread ends with the activity. */
	@Test
	public void logReaderEndsWithActivity() throws Exception {
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().onClickShowLog(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final Set<Thread> readers = new HashSet<Thread>();
		idleUntil(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().endsWith("LogView$LoggerThread") && !before.contains(t)) {
					readers.add(t);
				}
			}
			return !readers.isEmpty();
		});
		controller.pause().stop().destroy();
		for (Thread t : readers) {
			idleUntil(() -> !t.isAlive());
		}
	}

	/** The answer typed into text.inputText goes to the AL function. */
	@Test
	public void inputAnswerReachesFunction() throws Exception {
		run("text.inputText(\"Name?\", function (name) {\n\ttext.output(name);\n});\n");
		final ViewGroup invit = activity.getInvit();
		idleUntil(() -> invit.getChildCount() == 1);
		EditText box = (EditText) ((ViewGroup) invit.getChildAt(0)).getChildAt(1);
		box.setText("Ada");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idleUntil(() -> output().equals("Ada\n"));
	}

	/** Stop ends an endless loop; the next Run runs. */
	@Test
	public void stopEndsEndlessLoop() throws Exception {
		run("set n = 0;\nwhile (true) {\n\tn++;\n}\n");
		Thread.sleep(300);
		activity.onClickStop(null);
		assertTrue(runIsOver());
		run("text.output(\"again\");\n");
		idleUntil(() -> runIsOver() && output().equals("again\n"));
	}

	/** A touch of the canvas calls the onTouch function with world coordinates; the sliding menu hides. */
	@Test
	public void touchReachesFunction() throws Exception {
		run("algo.onTouch(function (x, y) {\n\ttext.output(x);\n\ttext.output(y);\n});\n");
		final View menu = activity.findViewById(R.id.views);
		idleUntil(() -> menu.getVisibility() == View.GONE);
		Algo algo = activity.getAlgo();
		algo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				algo.getWidth() / 2f + 30, algo.getHeight() / 2f - 40, 0));
		idleUntil(() -> output().equals("30\n-40\n"));
		activity.onClickStop(null);
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	/** A missing import is an error at its line. */
	@Test
	public void missingImportIsReportedAtItsLine() throws Exception {
		run("text.output(1);\nimport \"missing.al\";\n");
		idleUntil(() -> runIsOver() && ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("File [missing.al] not found"));
		assertEquals(1, activity.getSourceEditor().getLineNumber(activity.getSourceEditor().getSelectionStart()));
	}

	private void run(String source) {
		activity.getSourceEditor().setText(source);
		activity.onClickRun(null);
	}

	private boolean runIsOver() {
		return activity.findViewById(R.id.bt_run).getVisibility() == View.VISIBLE;
	}

	/** The lines the text panel shows (its input rows left out). */
	private String output() {
		StringBuilder text = new StringBuilder();
		ViewGroup invit = activity.getInvit();
		for (int i = 0; i < invit.getChildCount(); i++) {
			if (invit.getChildAt(i) instanceof TextView) {
				text.append(((TextView) invit.getChildAt(i)).getText()).append('\n');
			}
		}
		return text.toString();
	}

	/** Runs the main looper (what the interpreter thread posts) until done, 10 s at most. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
