/*
 * Checks the source editor's editing features inside a Robolectric-built MainActivity: snippets,
 * undo and redo, formatting, auto-indent, syntax colouring, breakpoints, selection growth and the
 * clipboard. Before each test, start() builds a fresh activity and takes its SourceEditorTextView.
 * Tests either edit the editor's Editable directly or call the activity's click and option
 * handlers, then compare the text, the selection or span colours.
 */
package fr.elsavio.algoid.view.ide;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import fr.elsavio.algoid.MainActivity;
import fr.elsavio.algoid.R;
import fr.elsavio.algoid.tools.FileSystemManager;
import fr.elsavio.algoid.view.TextButton;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * Kept so a test can drive the activity lifecycle, as the breakpoint test does with pause().
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private SourceEditorTextView editor;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		editor = activity.getSourceEditor();
	}

	private String text() {
		return editor.getText().toString();
	}

	/** Colour of the character at pos, 0 when uncoloured. */
	private int colorAt(int pos) {
		// Takes the spans overlapping the single character at pos and checks only the first of
		// them.
		ForegroundColorSpan[] spans = editor.getText().getSpans(pos, pos + 1, ForegroundColorSpan.class);
		return spans.length == 0 ? 0 : spans[0].getForegroundColor();
	}

	private int color(int id) {
		// Resolves the colour resource to the int that getForegroundColor returns, so the two can
		// be compared.
		return activity.getResources().getColor(id);
	}

	@Test
	public void snippetGoesInWithCaretAtItsMark() {
		editor.setText("x\n");
		// Places the caret at the end of "x\n", where the snippet is expected to go in.
		editor.setSelection(2);
		// The snippet buttons sit two levels below the snippets view. Every TextButton labelled
		// "if" is clicked.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.snippets)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (buttons.getChildAt(i) instanceof TextButton && "if".equals(((TextButton) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		assertEquals("x\nif () {\n\n} else {\n\n}", text());
		// Offset 6 falls just after "x\nif (" (x at 0, newline at 1, "if (" at 2 to 5), so the
		// caret lands inside the empty parentheses.
		assertEquals(6, editor.getSelectionStart());
		assertEquals(6, editor.getSelectionEnd());
	}

	@Test
	public void undoAndRedoRestoreTheText() {
		editor.setText("");
		editor.getText().append("set a = 1;");
		// Only this insert is undone, which leaves the appended text in place. Redo puts "b" back
		// at offset 4, before the "a", giving "set ba = 1;".
		editor.getText().insert(4, "b");
		activity.onClickUndo(null);
		assertEquals("set a = 1;", text());
		activity.onClickRedo(null);
		assertEquals("set ba = 1;", text());
	}

	@Test
	public void formatIndentsByBlockDepth() {
		// "set b;" starts at depth 0 and the loop line carries three tabs. Formatting gives one
		// tab per enclosing open block whatever the input indentation was, and keeps one tab on
		// the loop's closing brace.
		editor.setText("if (a) {\nset b;\n\t\t\tloop (2) {\nb++;\n\t}\n}\n");
		activity.onOptionFormatSelected(null);
		assertEquals("if (a) {\n\tset b;\n\tloop (2) {\n\t\tb++;\n\t}\n}\n", text());
	}

	/** A typed new line takes its block's indentation; one before a block end takes one less. */
	@Test
	public void typedNewLineIsIndented() {
		editor.setText("if (a) {\n\tb;\n}");
		// Offset 12 is just after "\tb;" (the "{" is at 7 and the "\t" at 9). The new line inside
		// the block receives one tab, which pushes the original newline to 14.
		editor.getText().insert(12, "\n");
		// Offset 15 is just before "}", so this new line takes one level less and gets no tab.
		editor.getText().insert(15, "\n");
		assertEquals("if (a) {\n\tb;\n\t\n\n}", text());
	}

	/** A typed line is coloured; a comment opened above reaches the lines below, and undoing it gives them back. */
	@Test
	public void tokensTakeTheirColoursAndAnOpenCommentRecoloursBelow() {
		editor.setText("\"hi\";\n");
		editor.getText().append("set s = 1; // note\n");
		// The first line "\"hi\";\n" spans offsets 0 to 5, so offset 1 is the h inside the string,
		// offset 6 is the s of set, and offset 17 is the first slash of "// note".
		assertEquals(color(R.color.synstring), colorAt(1));
		assertEquals(color(R.color.synkeyword), colorAt(6));
		assertEquals(color(R.color.syncomment), colorAt(17));
		// The insert shifts every offset by 3, so 4 and 9 are the same h and s as before. Both
		// become comment-coloured because the comment is never closed.
		editor.getText().insert(0, "/*\n");
		assertEquals(color(R.color.syncomment), colorAt(4));
		assertEquals(color(R.color.syncomment), colorAt(9));
		activity.onClickUndo(null);
		assertEquals(color(R.color.synstring), colorAt(1));
		assertEquals(color(R.color.synkeyword), colorAt(6));
	}

	@Test
	public void breakpointMenuTogglesTheCaretLineIntoTheModel() {
		editor.setText("a;\nb;\n");
		editor.setSelection(4);
		activity.onOptionBreakPointSelected(null);
		assertEquals(Collections.singleton(1), editor.getBreakpoints());
		// The test expects pausing the activity to store the breakpoints where deserializeFromCash
		// reads them back.
		controller.pause();
		assertEquals(Collections.singleton(1), FileSystemManager.deserializeFromCash(activity).getBreakpoints());
	}

	@Test
	public void selectionGrowsFromWordToLineToText() {
		editor.setText("set abc;\nb;");
		// In "set abc;", offset 5 is the b inside abc.
		editor.setSelection(5);
		activity.onClickSelect(null);
		assertEquals("abc", text().substring(editor.getSelectionStart(), editor.getSelectionEnd()));
		activity.onClickSelect(null);
		// The second click selects the caret's whole line without its newline, and the third
		// selects all the text.
		assertEquals("set abc;", text().substring(editor.getSelectionStart(), editor.getSelectionEnd()));
		activity.onClickSelect(null);
		assertEquals(text(), text().substring(editor.getSelectionStart(), editor.getSelectionEnd()));
	}

	@Test
	public void cutAndPasteGoThroughTheClipboard() {
		editor.setText("set a;\n");
		// Selects "set ", which the cut removes, leaving "a;\n".
		editor.setSelection(0, 4);
		activity.onClickCut(null);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("set ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Offset 3 is the end of the remaining text, so the paste appends "set ".
		editor.setSelection(3);
		activity.onClickPast(null);
		assertEquals("a;\nset ", text());
	}
}
