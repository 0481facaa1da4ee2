/*
 * Builds a horizontally scrolling strip of buttons, each of which hands a stored code string to a
 * source editor when clicked. All three constructors run the same setup, which nests a horizontal
 * LinearLayout inside a scroll view with its scroll bar hidden and starts it with a separator.
 * Each addSnippet call then appends a button followed by another separator, so every button sits
 * between two separators.
 */
package fr.elsavio.algoid.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import fr.elsavio.algoid.R;
import fr.elsavio.algoid.view.ide.SourceEditorTextView;
import fr.elsavio.algoid.view.scroll.GlueHorizontalScrollView;

public class CodeSnippets extends LinearLayout {

	private HorizontalScrollView scrollView;
	private LinearLayout layout;

	public CodeSnippets(Context context) {
		super(context);
		this.initialize(context);
	}

	public CodeSnippets(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize(context);
	}

	public CodeSnippets(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize(context);
	}

	private void initialize(final Context context) {

		this.scrollView = new GlueHorizontalScrollView(context);
		this.scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.scrollView.setHorizontalScrollBarEnabled(false);

		this.layout = new LinearLayout(context);
		this.layout.setOrientation(HORIZONTAL);
		this.layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		this.scrollView.addView(this.layout);
		this.addView(this.scrollView);

		this.layout.addView(this.separatorFactory());
	}


	private ImageView separatorFactory() {
		ImageView imageView = new ImageView(this.getContext());
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		imageView.setImageResource(R.drawable.separator);
		return imageView;
	}

	private Button snippetFactory(final String name, final String code,
			final SourceEditorTextView view) {

		final TextButton button = new TextButton(this.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final Resources r = this.getResources();
		// Margins are given in dp and converted to pixels for the screen density, and the int cast
		// truncates toward zero: at density 1.5, 15dp gives 22 and -3dp gives -4. The negative top
		// and bottom margins let the button extend slightly past the strip vertically.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				15, r.getDisplayMetrics());
		int py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				-3, r.getDisplayMetrics());
		int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				15, r.getDisplayMetrics());
		int py2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				-1, r.getDisplayMetrics());
		params.setMargins(px, py, px2, py2);
		// These override the sizes passed to the constructor above, so the button fills the
		// strip's height while its width follows its text.
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;

		button.setTextAppearance(this.getContext(),
				android.R.style.TextAppearance_Medium);
		button.setTextColor(this.getResources().getColor(R.color.tools));
		button.setLayoutParams(params);
		button.setText(name);

		// The listener captures name and code, so each button keeps the values it was created
		// with. A click records an analytics event labelled with the snippet name, then inserts
		// the code into the editor.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker.getTracker().trackEvent("snippet", "insert", name, null);
				view.insert(code);
			}
		});

		return button;
	}

	/**
	 * Buttons appear left to right in call order, and duplicate names are not checked.
	 */
	public void addSnippet(String name, String code, SourceEditorTextView view) {
		this.layout.addView(this.snippetFactory(name, code, view));
		this.layout.addView(this.separatorFactory());
	}
}
