package fr.elsavio.algoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.elsavio.algoid.tools.FileSystemManager;
import fr.elsavio.algoid.view.FileManagerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ModelAndFilesTest {

	/** A two-byte character on bytes 1023-1024 straddles the read buffer. */
	@Test
	public void characterAcrossReadBufferOpensIntact() {
		StringBuilder source = new StringBuilder();
		for (int i = 0; i < FileSystemManager.BUFFER_LENGTH - 1; i++) {
			source.append('a');
		}
		source.append("\u00e9 fin\n");
		String path = new File(Environment.getExternalStorageDirectory(), "accent.al").getAbsolutePath();
		FileSystemManager.saveFile(path, source.toString());
		assertEquals(source.toString(), FileSystemManager.loadFile(path));
		// Each load closes its file.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 100; i++) {
			FileSystemManager.loadFile(path);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 50);
	}

	/** What onPause writes to the cache is what the next start shows. */
	@Test
	public void pausedModelIsReadOnNextStart() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		first.get().getSourceEditor().setText("set kept = 1;\n");
		first.pause();
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("set kept = 1;\n", next.getSourceEditor().getText().toString());
	}

	/** Without the catchword file the donate menu shows. */
	@Test
	public void donateMenuShowsOnPlainStart() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_donate).isVisible());
	}

	/** Open lists the folder of the current file; the file picked shows in the editor. */
	@Test
	public void openedFileShowsInEditor() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onOptionsItemSelected(menuItem(activity, R.id.menu_open));
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filelist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.filename);
			if (name.getText().toString().equals("objects.al")) {
				name.performClick();
			}
		}
		assertEquals(FileSystemManager.loadFile(FileSystemManager.toAppPath("examples/objects.al")),
				activity.getSourceEditor().getText().toString());
	}

	/** A file manager built by the layout constructor opens; a folder renamed there gets no extension. */
	@Test
	public void folderRenamedInLayoutFileManager() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FileManagerView manager = new FileManagerView(activity, (AttributeSet) null);
		manager.onRenameFileClick(new File(FileSystemManager.toAppPath("examples")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("samples");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(FileSystemManager.toAppPath("samples")).isDirectory());
	}

	/** New starts from the dated template; Save writes the editor's text to the current file. */
	@Test
	public void newFileIsSaved() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onOptionsItemSelected(menuItem(activity, R.id.menu_new));
		String text = activity.getSourceEditor().getText().toString();
		assertTrue(text, !text.contains("[DATE]") && text.length() > 0);
		activity.onOptionsItemSelected(menuItem(activity, R.id.menu_save));
		assertEquals(text, FileSystemManager.loadFile(FileSystemManager.toAppPath("current.al")));
	}

	/** Sharing to another app hands the source on; Help opens the reference at the word at the caret. */
	@Test
	public void shareAndHelpUseTheSource() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.getSourceEditor().setText("algo.go(10);\n");
		activity.onClickShare(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("algo.go(10);\n", send.getStringExtra(Intent.EXTRA_TEXT));
		activity.getSourceEditor().setSelection(3);
		activity.onClickHelp(null);
		String url = shadowOf(activity.getBrowser()).getLastLoadedUrl();
		assertTrue(url, url.endsWith("#algo.go"));
	}

	private static MenuItem menuItem(MainActivity activity, int id) {
		return shadowOf(activity).getOptionsMenu().findItem(id);
	}
}
