/*
 * Base for view animations, built around one AnimatorSet. A subclass fills the set in animate, and
 * initView resets the view's transform before calling it. Interpolator, start delay and listeners
 * go to the set at once. Duration, repeat count and repeat mode are only kept in fields until
 * startAnimations runs, so they may be set in any order before start.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class ViewAnimator {
	private AnimatorSet animatorSet;

	/**
	 * Defaults to 1000 ms and is applied to the whole set only when the animation starts.
	 */
	private long duration = DURATION;
	private int repeatCount = 0;
	private int repeatMode = ValueAnimator.RESTART;

	private static final int DURATION = 1000;

	public ViewAnimator() {
		animatorSet = new AnimatorSet();
	}

	/**
	 * Puts the view back to full opacity, unit scale and zero translation and rotation, so each
	 * run starts from the same state whatever an earlier run left behind.
	 */
	public void resetViewState(View target) {
		ViewCompat.setAlpha(target, 1);
		ViewCompat.setScaleX(target, 1);
		ViewCompat.setScaleY(target, 1);
		ViewCompat.setTranslationX(target, 0);
		ViewCompat.setTranslationY(target, 0);
		ViewCompat.setRotation(target, 0);
		ViewCompat.setRotationY(target, 0);
		ViewCompat.setRotationX(target, 0);
	}

	public ViewAnimator initView(View target) {
		resetViewState(target);
		animate(target);
		return this;
	}
	
	public void startAnimations() {
		// AnimatorSet has no repeat setting, so repeat count and mode are copied onto each child
		// ValueAnimator; a child that is not a ValueAnimator does not repeat.
		for (Animator animator : animatorSet.getChildAnimations()) {
			if (animator instanceof ValueAnimator) {
				ValueAnimator valor = (ValueAnimator) animator;
				valor.setRepeatCount(repeatCount);
				valor.setRepeatMode(repeatMode);
			}
		}
		
		// Setting the duration on the set overrides each child's own duration.
		animatorSet.setDuration(duration);
		animatorSet.start();
	}
	
	protected abstract void animate(View target);

	public ViewAnimator setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public ViewAnimator setInterpolator(Interpolator interpolator) {
		animatorSet.setInterpolator(interpolator);
		return this;
	}

	public void start() {
		startAnimations();
	}

	public ViewAnimator setRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public ViewAnimator setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
		return this;
	}
	
	public AnimatorSet getAnimatorSet() {
		return animatorSet;
	}
	
	public ViewAnimator setStartDelay(long startDelay) {
		getAnimatorSet().setStartDelay(startDelay);
		return this;
	}
	
	public ViewAnimator addListener(Animator.AnimatorListener listener) {
		animatorSet.addListener(listener);
		return this;
	}

}
