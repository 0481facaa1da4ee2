/*
 * Animates how a LinearLayout splits its space between two child views by moving the first view's
 * weight from its current value to a target, giving the second view whatever is left of 1. The
 * constructor puts fresh layout params on both views. Each frame then changes those params and
 * asks the layout to measure again.
 */
package fr.elsavio.algoid.tools.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class WeightAnimation extends Animation {

	private LinearLayout layout;
	private float from;
	private float to;
	private LinearLayout.LayoutParams firstParams;
	private LinearLayout.LayoutParams secondParams;

	public WeightAnimation(final LinearLayout layout, final View view1, final View view2, final float to, int duration) {
		this.layout = layout;
		this.from = Math.abs(((LinearLayout.LayoutParams) view1.getLayoutParams()).weight);
		this.to = to;
		this.setDuration(duration);
		this.firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, ((
				LinearLayout.LayoutParams) view1.getLayoutParams()).weight);
		this.secondParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, ((LinearLayout
				.LayoutParams) view2.getLayoutParams()).weight);

		view1.setLayoutParams(firstParams);
		view2.setLayoutParams(secondParams);
	}

	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {

		// Linear blend, then the complement: with from 0.5 and to 1.0, interpolatedTime 0.5 gives
		// weight1 0.75 and weight2 0.25.
		float weight1 = from + (to - from) * interpolatedTime;
		float weight2 = 1f - weight1;
		this.firstParams.weight = weight1;
		this.secondParams.weight = weight2;

		layout.requestLayout();
	}
}
