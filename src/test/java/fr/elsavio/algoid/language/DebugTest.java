/*
 * Runs a short AL program in a Robolectric-built MainActivity and checks that the editor's
 * highlighted line and the scope table follow execution. Each test loads PROGRAM into the source
 * editor, starts it with onClickRun, then polls ALAndroidTest.idleUntil on a condition before
 * asserting. The end of a run is detected by the run button bt_run being visible again.
 */
package fr.elsavio.algoid.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.elsavio.algoid.MainActivity;
import fr.elsavio.algoid.R;
import fr.elsavio.algoid.view.ide.SourceEditorTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

	/** Line 1 holds two statements: Next line goes past the second one to line 2. */
	private static final String PROGRAM = "set a = 5;\nset b = a + 1; set d = b;\nset c = b + 1;\n";

	/** Debug on: the run pauses on the breakpoint with the scope shown, steps one line, then runs to the end. */
	@Test
	public void runPausesOnBreakpointStepsAndContinues() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The step option is selected first and the debug option second, through the same handler
		// a menu tap reaches.
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_step));
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_debug));
		final SourceEditorTextView editor = activity.getSourceEditor();
		editor.setText(PROGRAM);
		// Editor lines count from 0, as the second test's expected list 0, 1, 2 shows, so this
		// marks the second source line, "set b = a + 1; set d = b;".
		editor.toggleBreakpoint(1);

		activity.onClickRun(null);
		ALAndroidTest.idleUntil(() -> editor.getHighlightLine() == 1);
		String scope = scopeText(activity.getScopeDebug());
		assertTrue(scope, scope.contains("a (number)"));
		// Matching "b (" rather than "b (number)" fails on a b entry of any type.
		assertFalse(scope, scope.contains("b ("));

		activity.onClickDebug(null);
		ALAndroidTest.idleUntil(() -> editor.getHighlightLine() == 2);
		assertTrue(scopeText(activity.getScopeDebug()).contains("b (number)"));

		activity.onClickContinue(null);
		ALAndroidTest.idleUntil(() -> activity.findViewById(R.id.bt_run).getVisibility() == View.VISIBLE);
	}

	/** Step on (the default): each line is highlighted in turn. */
	@Test
	public void stepHighlightsEachLineInOrder() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final SourceEditorTextView editor = activity.getSourceEditor();
		editor.setText(PROGRAM);
		final List<Integer> lines = new ArrayList<Integer>();

		activity.onClickRun(null);
		ALAndroidTest.idleUntil(() -> {
			int line = editor.getHighlightLine();
			// A line is recorded only when it differs from the last one recorded, and negative
			// values are skipped. For example, polls seeing 0, 0, -1, 1, 1, 2 record 0, 1, 2.
			if (line >= 0 && (lines.isEmpty() || lines.get(lines.size() - 1) != line)) {
				lines.add(line);
			}
			return activity.findViewById(R.id.bt_run).getVisibility() == View.VISIBLE;
		});
		assertEquals(Arrays.asList(0, 1, 2), lines);
	}

	/**
	 * Joins the first child's text of each scope-table row, one row per line, for the contains
	 * checks. Each row must be a ViewGroup whose first child is a TextView, or the casts throw.
	 */
	private static String scopeText(ViewGroup table) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			text.append(((TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(0)).getText()).append('\n');
		}
		return text.toString();
	}
}
