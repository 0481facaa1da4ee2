package fr.elsavio.algoid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine, where Robolectric is the Android host:
 * {@code mvn test -Dtest=Launch [-Dfile=program.al] [-Dseconds=20] [-Dpng=target/screen.png]}.
 * With a file, opens it as Android would (VIEW intent), presses Run, lets the run end (stops it after
 * the given time), and prints what the text, log and scope panels show and any error dialog.
 * Without one, starts the app as a first launch does. Either way it writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String file = System.getProperty("file", "");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (!file.isEmpty()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle(1000);
		if (!file.isEmpty()) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			View run = activity.findViewById(R.id.bt_run);
			run.performClick();
			long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 20);
			while (run.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
				idle(50);
			}
			if (run.getVisibility() != View.VISIBLE) {
				System.out.println("== still running after the time limit: Stop");
				activity.findViewById(R.id.bt_stop).performClick();
			}
			idle(1000);
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			if (error != before) {
				System.out.println("== error dialog\n" + shadowOf(error).getMessage());
			}
			System.out.println("== text panel\n" + text(activity.findViewById(R.id.invit)));
			// The log panel reads the log file only once it is shown.
			activity.onClickShowLog(null);
			idle(1000);
			System.out.println("== log panel\n" + text(activity.findViewById(R.id.logcat)));
			System.out.println("== scope panel\n" + text(activity.findViewById(R.id.scopeDebug)));
			activity.onClickShowRun(null);
			idle(1000);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen: " + png);
		activity.finish();
	}

	/**
	 * Lets the main looper run what the interpreter and the animations post, for about ms milliseconds.
	 */
	private static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/**
	 * The text a view shows, one line per text view inside it.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(text(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
