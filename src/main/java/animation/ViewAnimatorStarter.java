package animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies an AnimationBuilder's settings, applies them to the ViewAnimator and starts it on the
 * target view.
 */
public class ViewAnimatorStarter {
	private View target;
	private ViewAnimator animator;
	private long duration;
	private int repeatCount;
	private int repeatMode;
	private Interpolator interpolator;
	private float pivotX;
	private float pivotY;
	private boolean repeating;
	private long startDelay;
	private List<Animator.AnimatorListener> listeners;

	private ViewAnimatorStarter(AnimationBuilder builder) {
		animator = builder.animator;
		duration = builder.duration;
		startDelay = builder.startDelay;
		repeating = builder.repeating;
		repeatCount = builder.repeatCount;
		repeatMode = builder.repeatMode;
		interpolator = builder.interpolator;
		pivotX = builder.pivotX;
		pivotY = builder.pivotY;
		listeners = builder.listeners;
		target = builder.target;
	}

	/**
	 * Order matters: initView resets the view before pivot and timings are set, and start comes
	 * last so every setting is in place.
	 */
	private ViewAnimator startAnimation() {

		animator.initView(target);

		// Float.MAX_VALUE means no pivot was set, so the centre is used, e.g. measured width 200
		// gives pivotX 100; before layout the measured size is 0.
		if (pivotX == Float.MAX_VALUE) {
			ViewCompat.setPivotX(target, target.getMeasuredWidth() / 2.0f);
		} else {
			target.setPivotX(pivotX);
		}

		if (pivotY == Float.MAX_VALUE) {
			ViewCompat.setPivotY(target, target.getMeasuredHeight() / 2.0f);
		} else {
			target.setPivotY(pivotY);
		}

		// These values replace whatever the animator had been configured with before.
		animator.setDuration(duration).setRepeatCount(repeatCount).setRepeatMode(repeatMode).setInterpolator(interpolator)
				.setStartDelay(startDelay);

		if (listeners.size() > 0) {
			for (Animator.AnimatorListener listener : listeners) {
				animator.addListener(listener);
			}
		}

		animator.start();

		return animator;
	}

	public static final class AnimationBuilder {

		private View target;

		private ViewAnimator animator;
		private long duration = 1000L;
		private long startDelay = 0;
		private boolean repeating = false;
		private int repeatCount = 0;
		private int repeatMode = ValueAnimator.RESTART;
		private Interpolator interpolator;
		/**
		 * MAX_VALUE is the marker for using the view centre as the pivot.
		 */
		private float pivotX = Float.MAX_VALUE;
		private float pivotY = Float.MAX_VALUE;
		private List<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>();

		public AnimationBuilder(ViewAnimator animator) {
			this.animator = animator;
		}

		/**
		 * Sets the pivot to apply to the view on which the animation will run.
		 */
		public AnimationBuilder setPivot(float pivotX, float pivotY) {
			this.pivotX = pivotX;
			this.pivotY = pivotY;
			return this;
		}

		/**
		 * Starts the animation with all the configuration through the Builder
		 * pattern to the view specified.
		 * <p>
		 * This builder will automatically set the view to its default state
		 * according to the type of animation.
		 */
		public AnimationHolder into(View target) {
			// The animation starts inside this call, so every setter must be called before into().
			this.target = target;
			AnimationHolder holder = new AnimationHolder(new ViewAnimatorStarter(this).startAnimation(), this.target);
			return holder;
		}

		/**
		 * Sets the repeat action to the animation, it means, for instance,
		 * repeat once, then do only 1 time more the animation.
		 * <p>
		 * Set -1 to repeat for infinite times.
		 */
		public AnimationBuilder setRepeatCount(int repeatCount) {
			// Only -1 (infinite), 0 or a positive count is allowed; the count is extra runs, so 1
			// plays twice.
			if (repeatCount < -1) {
				throw new RuntimeException("Can not be less than -1, -1 is infinite loop");
			}
			this.repeating = repeatCount != 0;
			this.repeatCount = repeatCount;
			return this;
		}

		/**
		 * Sets the duration for the animation.
		 */
		public AnimationBuilder setDuration(long duration) {
			this.duration = duration;
			return this;
		}

		/**
		 * Normally time will run between 0 and 1, then, we create a curved line
		 * and ask for the animated value with the currentPlayTime in this
		 * equation.
		 * <p>
		 * value = interpolator.getInterpolation(currentPlayTime);
		 */
		public AnimationBuilder setInterpolator(Interpolator interpolator) {
			this.interpolator = interpolator;
			return this;
		}

		/**
		 * Adds a listener to handle the animation actions, for
		 * instance: start or end.
		 */
		public AnimationBuilder addListener(Animator.AnimatorListener listener) {
			listeners.add(listener);
			return this;
		}

	}

	public static AnimationBuilder with(ViewAnimator animator) {
		return new AnimationBuilder(animator);
	}

	public static final class AnimationHolder {
		private ViewAnimator animator;
		private View target;

		private AnimationHolder(ViewAnimator animator, View target) {
			this.target = target;
			this.animator = animator;
		}

	}

}
