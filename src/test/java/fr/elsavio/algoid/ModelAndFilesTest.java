package fr.elsavio.algoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import fr.elsavio.algoid.tools.FileSystemManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}
