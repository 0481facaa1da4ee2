/*
 * A ListView that holds four optional file callbacks, for opening, renaming, deleting and creating
 * a file. Each fire method passes its File to the matching listener when one has been set, and
 * drops the event otherwise. FileManagerView registers the open, rename and delete listeners and
 * routes them to its own handlers.
 */
package fr.elsavio.algoid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.io.File;

public class FileListView extends ListView {

	public interface OnFileClickListener {
		void onFileClick(File file);
	}

	public interface OnRenameFileClickListener {
		void onRenameFileClick(File file);
	}

	public interface OnDeleteFileClickListener {
		void onDeleteFileClick(File file);
	}

	public interface OnNewFileClickListener {
		void onNewFileClick(File file);
	}

	/**
	 * Each listener stays null until its setter is called. A later call replaces the earlier
	 * listener, and passing null turns that event off again.
	 */
	private OnFileClickListener onFileClickListener = null;
	private OnRenameFileClickListener onRenameFileClickListener = null;
	private OnDeleteFileClickListener onDeleteFileClickListener = null;
	private OnNewFileClickListener onNewFileClickListener = null;

	public FileListView(Context context) {
		super(context);
	}

	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnFileClickListener(OnFileClickListener onFileClickListener) {
		this.onFileClickListener = onFileClickListener;
	}

	public void setOnRenameFileClickListener(
			OnRenameFileClickListener onRenameFileClickListener) {
		this.onRenameFileClickListener = onRenameFileClickListener;
	}

	public void setOnDeleteFileClickListener(
			OnDeleteFileClickListener onDeleteFileClickListener) {
		this.onDeleteFileClickListener = onDeleteFileClickListener;
	}

	public void setOnNewFileClickListener(
			OnNewFileClickListener onNewFileClickListener) {
		this.onNewFileClickListener = onNewFileClickListener;
	}

	/**
	 * With no listener registered this does nothing, so callers may fire before any listener is
	 * set.
	 */
	public void fireFileClickEvent(File target) {
		if (onFileClickListener != null)
			onFileClickListener.onFileClick(target);
	}

	public void fireRenameFileClickEvent(File target) {
		if (onRenameFileClickListener != null)
			onRenameFileClickListener.onRenameFileClick(target);
	}

	public void fireDeleteFileClickEvent(File target) {
		if (onDeleteFileClickListener != null)
			onDeleteFileClickListener.onDeleteFileClick(target);
	}

	/**
	 * Nothing in the app registers this listener, so this event currently goes nowhere.
	 */
	public void fireNewFileClickEvent(File target) {
		if (onNewFileClickListener != null)
			onNewFileClickListener.onNewFileClick(target);
	}
}
