/*
 * Supplies the rows of a file browser list: one row per visible entry of a directory, optionally
 * headed by a link to its parent. The static helper builds the entry list before the adapter is
 * constructed, and getView fills each row's name, icon and buttons from that list. Clicks are
 * forwarded to the containing list by casting the parent view to FileListView, so the adapter must
 * be attached to one.
 */
package fr.elsavio.algoid.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import fr.elsavio.algoid.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FileListAdapter extends ArrayAdapter<File> {

	private int textViewResourceId;
	private File directory;

	/**
	 * When addParent is set and a parent exists, the parent goes first, ahead of the sorted
	 * children. listFiles returns null for an unreadable directory, which leaves only that parent
	 * entry or an empty list.
	 */
	private static List<File> getFiles(File directory, boolean addParent) {
		List<File> result = new LinkedList<File>();
		if (addParent && directory.getParentFile() != null) {
			result.add(directory.getParentFile());
		}

		File[] children = directory.listFiles();
		if (children != null) {
			// Directories sort before files, then entries sort by name in case-sensitive String
			// order, so "Zeta" comes before "alpha".
			Arrays.sort(children, new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					if (file1.isDirectory() && file2.isFile()) {
						return -1;
					} else if (file1.isFile() && file2.isDirectory()) {
						return 1;
					}
					return file1.getName().compareTo(file2.getName());
				}
			});

			for (File file : children) {
				// Hidden entries are dropped after sorting, so they never reach the list.
				if (!file.isHidden()) {
					result.add(file);
				}
			}
		}
		return result;
	}

	/**
	 * Recognises the extra parent row by comparing against the shown directory's parent, and
	 * returns false when either side is null.
	 */
	private boolean isParent(File file) {
		return file != null && this.directory != null && file.equals(this.directory.getParentFile());
	}

	public FileListAdapter(Context context, int textViewResourceId, File file, boolean addParent) {
		super(context, textViewResourceId, getFiles(file, addParent));
		this.textViewResourceId = textViewResourceId;
		this.directory = file;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View rowView = inflater.inflate(this.textViewResourceId, parent, false);
		final TextView textView = (TextView) rowView.findViewById(R.id.filename);
		final ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		final ImageButton rename = (ImageButton) rowView.findViewById(R.id.filerename);
		final ImageButton delete = (ImageButton) rowView.findViewById(R.id.filedelete);
		final File file = super.getItem(position);

		// The parent row shows "../" and hides its rename and delete buttons.
		if (this.isParent(file)) {
			textView.setText("../");
			rename.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}
		else {
			textView.setText(file.getName());
		}

		// Each clickable view carries its File as a tag, and the listeners read the file back from
		// the clicked view instead of using the position.
		icon.setTag(file);
		textView.setTag(file);
		rename.setTag(file);
		delete.setTag(file);

		if (this.isParent(file)) {
			icon.setImageResource(R.drawable.ic_parent);
		}
		else if (file.isDirectory()) {
			icon.setImageResource(R.drawable.ic_folder);
		}
		else {
			icon.setImageResource(R.drawable.ic_file);
		}

		// Icon and name clicks raise the same file click event. A parent that is not a
		// FileListView makes the cast throw ClassCastException.
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((FileListView) parent).fireFileClickEvent((File) view.getTag());
			}
		});
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((FileListView) parent).fireFileClickEvent((File) view.getTag());
			}
		});
		rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File file = (File) view.getTag();
				((FileListView) parent).fireRenameFileClickEvent(file);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((FileListView) parent).fireDeleteFileClickEvent((File) view.getTag());
			}
		});

		return rowView;
	}
}
