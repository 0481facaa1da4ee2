/*
 * A LinearLayout used as a console. addOutput appends a text label, and addInput appends a row
 * with a prompt label and an edit box, focuses the box and forces the soft keyboard open. When
 * Enter or Tab is released, the box is disabled, its key listener removed, and its text passed to
 * the TextInputListener, so each input row validates at most once. clear removes every row.
 */
package fr.elsavio.algoid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Invit extends LinearLayout {

	public static interface TextInputListener {
		public void validated(CharSequence text);
	}
	
	private static final int TEXT_PADDING_H = 15;
	private static final int TEXT_PADDING_V = 5;
	
	public Invit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Invit(Context context) {
		super(context);
	}

	public void clear() {
		super.removeAllViews();
		
	}

	/**
	 * Padding is 15 px on the sides and 5 px top and bottom; setPadding takes raw pixels, not
	 * density-independent units.
	 */
	private TextView getLabel(final String text, final int width_layout) {
		TextView label = new TextView(this.getContext());
		label.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Medium);
		label.setLayoutParams(new LinearLayout.LayoutParams(width_layout,
				LayoutParams.WRAP_CONTENT));
		label.setPadding(TEXT_PADDING_H, TEXT_PADDING_V, TEXT_PADDING_H, TEXT_PADDING_V);
		label.setText(text);
		return label;
	}

	public void addOutput(final String text) {
		this.addView(getLabel(text, LinearLayout.LayoutParams.FILL_PARENT));
	}

	public void addInput(final String text, final int inputType,
			final TextInputListener listener) {
		final LinearLayout input = new LinearLayout(this.getContext());
		input.setOrientation(LinearLayout.HORIZONTAL);
		input.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		final EditText textBox = new EditText(this.getContext());
		textBox.setInputType(inputType);
		textBox.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Medium);
		// Keeps the box at least 250 px wide even when the prompt label is long.
		textBox.setMinimumWidth(250);
		textBox.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		textBox.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both the down and up events of Enter or Tab are consumed, but only the up event
				// validates. One press therefore calls the listener once and inserts no newline or
				// tab into the box.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_TAB) {

					if (event.getAction() == KeyEvent.ACTION_UP) {
						final EditText t = (EditText) v;
						t.setEnabled(false);
						t.setOnKeyListener(null);
						listener.validated(t.getText());
					}
					return true;
				}
				return false;
			}
		});
		input.addView(getLabel(text, LinearLayout.LayoutParams.WRAP_CONTENT));
		input.addView(textBox);
		this.addView(input);
		// Focus is requested first so that showSoftInput has the box as its target.
		textBox.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(textBox, InputMethodManager.SHOW_FORCED);
	}
}
