/*
 * Adds nothing to HorizontalScrollView: each of its three constructors passes its arguments
 * straight to the matching superclass constructor, so it behaves as a plain horizontal scroll
 * view.
 */
package fr.elsavio.algoid.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class GlueHorizontalScrollView extends HorizontalScrollView {

	public GlueHorizontalScrollView(Context context) {
		super(context);
	}

	public GlueHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GlueHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
