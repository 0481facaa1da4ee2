/*
 * Wraps a ViewFlipper inflated from a layout and maps its child indexes to the Panel enum. Each
 * panel carries its index, the id of the button that shows it, and a group. gotoView reaches an
 * absolute index by stepping forward or back the needed number of times, with slide animations
 * chosen by the direction of travel. addPanel appends views after the eight fixed panels, and
 * getPluginOffset locates a view among the children from DISPLAY_PLUGIN's index onward.
 */
package fr.elsavio.algoid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import fr.elsavio.algoid.R;

public class FlipperView extends LinearLayout {

	/**
	 * Total slide time in milliseconds. Each in or out animation uses half of it, which is 350 ms.
	 */
	public static final long ANIMATION_DURATION = 700;

	private ViewFlipper viewFlipper;

	public enum PanelType {
		HELP, RUN, DEBUG
	}

	public static enum Panel {
		DISPLAY_TURORIAL(0, R.id.showtutorial, PanelType.HELP), DISPLAY_HELP(1,
				R.id.showhelp, PanelType.HELP), DISPLAY_FORUM(2,
				R.id.showforum, PanelType.HELP), DISPLAY_DEBUG(3,
				R.id.showdebug, PanelType.DEBUG), DISPLAY_LOGCAT(4,
				R.id.showlog, PanelType.DEBUG), DISPLAY_RUN(5, R.id.showrun,
				PanelType.RUN), DISPLAY_INVIT(6, R.id.showinvit, PanelType.RUN), DISPLAY_PLUGIN(
				7, R.id.showplugin, PanelType.RUN);

		private Panel(int panelId, int buttonId, PanelType type) {
			this.panelId = panelId;
			this.buttonId = buttonId;
			this.type = type;
		}

		private int panelId;
		private int buttonId;
		private PanelType type;

		public int getPanelId() {
			return panelId;
		}

		public int getButtonId() {
			return buttonId;
		}

		public PanelType getType() {
			return type;
		}

		/**
		 * An int overload beside the enum's generated valueOf(String). Any index with no match
		 * falls back to DISPLAY_PLUGIN, so child 9, an added panel, reports DISPLAY_PLUGIN.
		 */
		public static Panel valueOf(int page) {
			for (Panel p : Panel.values())
				if (p.panelId == page)
					return p;
			return DISPLAY_PLUGIN;
		}
	}

	/**
	 * Called from both constructors; viewFlipper stays null until this has run.
	 */
	public final void initialize(Context context) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.flipper, this, true);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
	}

	public FlipperView(Context context) {
		super(context);
		initialize(context);
	}

	public FlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public Panel getCurrentPanel() {
		return Panel.valueOf(viewFlipper.getDisplayedChild());
	}

	/**
	 * Steps by the distance to the target. For example, at child 2 going to 5 calls gotoNext(3),
	 * which makes three showNext calls; the same index does nothing.
	 */
	public void gotoView(int s) {
		int c = viewFlipper.getDisplayedChild();
		if (c < s)
			gotoNext(s - c);
		else if (c > s)
			gotoPrevious(c - s);
	}
	
	/**
	 * Scans children from DISPLAY_PLUGIN's index (7) to the end. With 10 children it checks 7, 8
	 * and 9 and returns 0, 1 or 2. It returns 0 both for the first plugin view and when cur is not
	 * found.
	 */
	public int getPluginOffset(final View cur) {
		final int base = Panel.DISPLAY_PLUGIN.panelId;
		final int child = viewFlipper.getChildCount() - base;
		for (int i = 0; i < child; i++)
			if (viewFlipper.getChildAt(base+i).equals(cur))
				return i;
		return 0;
	}

	/**
	 * The animations are set before stepping so each showNext slides in from the right and out to
	 * the left.
	 */
	public void gotoNext(final int nb) {
		viewFlipper.setInAnimation(fromRightAnimation());
		viewFlipper.setOutAnimation(toLeftAnimation());
		for (int i = 0; i < nb; i++)
			viewFlipper.showNext();
	}

	public void gotoPrevious(final int nb) {
		viewFlipper.setInAnimation(fromLeftAnimation());
		viewFlipper.setOutAnimation(toRightAnimation());
		for (int i = 0; i < nb; i++)
			viewFlipper.showPrevious();
	}

	public void addPanel(View panel) {
		viewFlipper.addView(panel);
	}

	/**
	 * Moves horizontally from one parent width to the right back to the resting place, with Y
	 * unchanged. AccelerateInterpolator starts slowly and speeds up.
	 */
	public static Animation fromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(ANIMATION_DURATION / 2);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Slides the leaving view from its resting place to one parent width to the left.
	 */
	public static Animation toLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(ANIMATION_DURATION / 2);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * The mirror of fromRightAnimation, entering from one parent width to the left; gotoPrevious
	 * pairs it with toRightAnimation.
	 */
	public static Animation fromLeftAnimation() {

		Animation outFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outFromLeft.setDuration(ANIMATION_DURATION / 2);
		outFromLeft.setInterpolator(new AccelerateInterpolator());
		return outFromLeft;
	}

	public static Animation toRightAnimation() {

		Animation inToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inToRight.setDuration(ANIMATION_DURATION / 2);
		inToRight.setInterpolator(new AccelerateInterpolator());
		return inToRight;
	}

}
