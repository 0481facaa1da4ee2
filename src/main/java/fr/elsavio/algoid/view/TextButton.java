/*
 * A Button whose background is set to the transparent colour resource, whether built in code or
 * from a layout, so only its text shows.
 */
package fr.elsavio.algoid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import fr.elsavio.algoid.R;

/**
 * A button showing only its text.
 */
public class TextButton extends Button {

	public TextButton(Context context) {
		super(context);
		initialize();
	}

	public TextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		setBackgroundResource(R.color.transparent);
	}
}
