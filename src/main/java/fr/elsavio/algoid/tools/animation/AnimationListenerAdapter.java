package fr.elsavio.algoid.tools.animation;

import android.view.animation.Animation;

/**
 * An AnimationListener doing nothing; override what is needed.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) { }

	@Override
	public void onAnimationRepeat(Animation animation) { }
}
