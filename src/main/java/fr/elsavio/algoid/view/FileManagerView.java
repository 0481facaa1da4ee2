/*
 * A file-browser panel that inflates a layout holding a FileListView and two buttons, then lists
 * one folder through a FileListAdapter. The list's open, rename and delete events and the new-file
 * and new-folder buttons are bridged to this class's handlers. Opening a folder reloads the list
 * on that folder, while opening or creating a file reports it to the OnFileSelectedListener.
 * currentDirectory is the shared state that every handler reads to build new paths. Rename, delete
 * and create go through dialogs and refresh the list only after the user confirms.
 */
package fr.elsavio.algoid.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import fr.elsavio.algoid.R;
import fr.elsavio.algoid.tools.AllowedCharInputFilter;
import fr.elsavio.algoid.tools.FileSystemManager;
import fr.elsavio.algoid.tools.UserInterfaceTools;

import java.io.File;
import java.io.IOException;

public class FileManagerView extends LinearLayout {

	public interface OnTerminatedListener {
		void onTerminate(View v);
	}

	public interface OnFileSelectedListener {
		void onFileSelected(View v, File file);
	}

	private FileListView fileList = null;
	/**
	 * The folder being listed. It is set by the constructors and afterwards only by loadFileList,
	 * and new names are built inside it.
	 */
	private File currentDirectory = null;
	/**
	 * The application folder, set in initialize. It is compared with File.equals, which compares
	 * path strings, so another spelling of the same folder counts as different.
	 */
	private File directoryLimit = null;

	private OnFileSelectedListener onFileSelectedListener = null;

	/**
	 * Starts at the application folder, as the XML constructors do.
	 */
	public FileManagerView(Context context) {
		super(context);
		currentDirectory = new File(FileSystemManager.toAppPath(""));
		initialize(context);
	}

	public FileManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentDirectory = new File(FileSystemManager.toAppPath(""));
		initialize(context);
	}

	public FileManagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		currentDirectory = new File(FileSystemManager.toAppPath(""));
		initialize(context);
	}

	/**
	 * current must not be null, because initialize calls currentDirectory.equals right away.
	 */
	public FileManagerView(Context context, File current) {
		super(context);
		currentDirectory = current;
		initialize(context);
	}

	/**
	 * Must run after currentDirectory is set, because the first adapter is built from it. The
	 * inflate call with attach set to true puts the layout's views inside this view, so
	 * findViewById can find them here.
	 */
	private final void initialize(Context context) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.filemanager, this, true);

		directoryLimit = new File(FileSystemManager.toAppPath(""));

		fileList = (FileListView) findViewById(R.id.filelist);
		// Lets focusable views inside the rows take focus and clicks instead of the list consuming
		// them.
		fileList.setItemsCanFocus(true);
		fileList.setAdapter(new FileListAdapter(context, R.layout.fileitem,
				currentDirectory, !currentDirectory.equals(directoryLimit)));
		fileList.setOnFileClickListener(new FileListView.OnFileClickListener() {
			@Override
			public void onFileClick(File file) {
				FileManagerView.this.onFileClick(file);
			}
		});
		fileList.setOnRenameFileClickListener(new FileListView.OnRenameFileClickListener() {
			@Override
			public void onRenameFileClick(File file) {
				FileManagerView.this.onRenameFileClick(file);
			}
		});
		fileList.setOnDeleteFileClickListener(new FileListView.OnDeleteFileClickListener() {
			@Override
			public void onDeleteFileClick(File file) {
				FileManagerView.this.onDeleteFileClick(file);
			}
		});
		((ImageButton) findViewById(R.id.filenewfile))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FileManagerView.this.onClickNewFile(v);
					}
				});
		((ImageButton) findViewById(R.id.filenewfolder))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FileManagerView.this.onClickNewFolder(v);
					}
				});
	}

	public void setOnFileSelectedListener(
			OnFileSelectedListener onFileSelectedListener) {
		this.onFileSelectedListener = onFileSelectedListener;
	}

	/**
	 * Does nothing when no listener is set, so files can still be created with no one told.
	 */
	private void fireOnFileSelected(File file) {
		if (onFileSelectedListener != null) {
			onFileSelectedListener.onFileSelected(this, file);
		}
	}

	/**
	 * Works out the flag from the new folder before storing it, then replaces the adapter
	 * outright. For example, entering a subfolder of the application folder gives true, and going
	 * back to the application folder gives false.
	 */
	private void loadFileList(File newCurrent) {
		boolean showParent = !newCurrent.equals(directoryLimit);
		currentDirectory = newCurrent;
		fileList.setAdapter(new FileListAdapter(getContext(),
				R.layout.fileitem, newCurrent, showParent));

	}

	/**
	 * Folders are browsed into and never reported; only plain files reach the selection listener.
	 */
	public void onFileClick(final File file) {
		if (file.isDirectory()) {
			loadFileList(file);
		} else {
			fireOnFileSelected(file);
		}
	}

	/**
	 * Shows the current name without the source extension, so "demo.al" is offered as "demo" and
	 * the extension is added back on confirm.
	 */
	public void onRenameFileClick(final File file) {
		String value = file.getName();
		// on enleve l'extension du nom de fichier
		if (value.endsWith(FileSystemManager.SOURCE_EXTENSION))
			value = (String) value.subSequence(0, value.length()
					- FileSystemManager.SOURCE_EXTENSION.length());
		// The filter limits the characters that can be typed into the name box.
		InputFilter[] filters = new InputFilter[] { new AllowedCharInputFilter.FileNameInputFilter() };
		UserInterfaceTools.stringDialog(getContext(), value,
				R.string.dialog_string_title, R.string.dialog_name_message,
				InputType.TYPE_TEXT_VARIATION_URI, filters,
				new UserInterfaceTools.OnStringDialogOkClickListener() {
					@Override
					public void onStringDialogClickOk(DialogInterface dialog,
							String value) {
						// The new name is built in the folder being shown, not the file's own
						// parent; a file always gets ".al", even when it had another extension,
						// a folder none.
						File newFile = new File(currentDirectory
								.getAbsoluteFile() + FileSystemManager.PATH_SEPARATOR + value + (file.isDirectory() ? "" : FileSystemManager.SOURCE_EXTENSION));
						// renameTo reports failure by returning false rather than throwing. The
						// alert is shown, but the list is still reloaded below.
						if (!file.renameTo(newFile))
							UserInterfaceTools.alertDialog(getContext(),
									R.string.dialog_error_title,
									R.string.dialog_rename_error_message);
						// Reloads the file's own parent, which then becomes currentDirectory.
						loadFileList(file.getParentFile());
					}
				});

	}

	/**
	 * File.delete removes a folder only when it is empty. Any failure shows the folder-not-empty
	 * message, whatever the cause.
	 */
	public void onDeleteFileClick(final File file) {
		UserInterfaceTools.confirmDialog(getContext(),
				R.string.dialog_confirm_message,
				R.string.dialog_confirm_delete_message,
				new UserInterfaceTools.OnConfirmDialogOkClickListener() {

					@Override
					public void onConfirmDialogClickOk(DialogInterface dialog) {
						boolean res = file.delete();
						if (!res)
							UserInterfaceTools
									.alertDialog(
											getContext(),
											R.string.dialog_error_title,
											R.string.dialog_folder_not_empty_message);
						// Reloads the deleted file's parent after both success and failure.
						loadFileList(file.getParentFile());
					}
				});
	}

	public void onClickNewFile(View v) {
		InputFilter[] filters = new InputFilter[] { new AllowedCharInputFilter.FileNameInputFilter() };
		UserInterfaceTools.stringDialog(getContext(), "",
				R.string.dialog_string_title, R.string.dialog_name_message,
				InputType.TYPE_TEXT_VARIATION_URI, filters,
				new UserInterfaceTools.OnStringDialogOkClickListener() {
					@Override
					public void onStringDialogClickOk(DialogInterface dialog,
							String value) {
						// A new file always gets ".al".
						File newFile = new File(currentDirectory
								.getAbsoluteFile() + FileSystemManager.PATH_SEPARATOR + value + FileSystemManager.SOURCE_EXTENSION);
						try {
							// createNewFile returns false without throwing when the file already
							// exists. Only an IOException skips the refresh and the selection.
							newFile.createNewFile();
						} catch (IOException e) {
							Log.e(getClass().getName(), e.getMessage());
							e.printStackTrace();
							return;
						}
						// The file is still reported as selected when it already exists.
						loadFileList(currentDirectory);
						fireOnFileSelected(newFile);
					}
				});
	}

	public void onClickNewFolder(View v) {
		InputFilter[] filters = new InputFilter[] { new AllowedCharInputFilter.FileNameInputFilter() };
		UserInterfaceTools.stringDialog(getContext(), "",
				R.string.dialog_string_title, R.string.dialog_name_message,
				InputType.TYPE_TEXT_VARIATION_URI, filters,
				new UserInterfaceTools.OnStringDialogOkClickListener() {
					@Override
					public void onStringDialogClickOk(DialogInterface dialog,
							String value) {
						File newFile = new File(currentDirectory
								.getAbsoluteFile() + FileSystemManager.PATH_SEPARATOR + value);
						// mkdir creates one level only, and its result is ignored. The list is
						// refreshed even when creation failed.
						newFile.mkdir();
						loadFileList(currentDirectory);
					}
				});
	}

}
