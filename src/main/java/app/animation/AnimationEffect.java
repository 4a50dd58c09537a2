/*
 * Base for view animation effects built on one shared AnimatorSet. setup clears the view with
 * resetView and then has the subclass add its animators in applyEffect. Duration, repeat count and
 * repeat mode are only stored in fields until playAnimators applies them and starts the set.
 * Interpolator, listeners and start delay go straight onto the set. Setters return this so calls
 * chain, and the usual order is setup, settings, then animate.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class AnimationEffect {
    private AnimatorSet animatorSet;
    private int repeatCount;
    private int repeatMode;
    private long duration;

    public AnimationEffect() {
        animatorSet = new AnimatorSet();
        duration = 1000;
        repeatCount = 0;
        repeatMode = ValueAnimator.RESTART;
    }

    /**
     * resetView runs before applyEffect, so the subclass builds its animators against a view with
     * neutral alpha, scale, translation and rotation.
     */
    public AnimationEffect setup(View view) {
        resetView(view);
        applyEffect(view);
        return this;
    }

    protected abstract void applyEffect(View view);

    public void playAnimators() {
        // Repeat settings reach only ValueAnimator children (ObjectAnimator is one), because an
        // AnimatorSet has no repeat of its own; other child types keep theirs.
        for (Animator animation : animatorSet.getChildAnimations()) {
            if (animation instanceof ValueAnimator) {
                ValueAnimator valueAnimator = (ValueAnimator) animation;
                valueAnimator.setRepeatCount(repeatCount);
                valueAnimator.setRepeatMode(repeatMode);
            }
        }
        // AnimatorSet.setDuration overrides each child's duration, so every child runs for this
        // length, 1000 ms unless changed.
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /**
     * Resets the View's animation properties back to their original values.
     */
    public void resetView(View view) {
        // 1 and 0 are the identity values for these properties; pivot is not reset here.
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
    }

    public AnimationEffect addListener(Animator.AnimatorListener listener) {
        animatorSet.addListener(listener);
        return this;
    }

    public AnimationEffect setInterpolator(Interpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public AnimationEffect setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void animate() {
        playAnimators();
    }

    public AnimationEffect setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public AnimationEffect setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public AnimationEffect setStartDelay(long startDelay) {
        getAnimatorSet().setStartDelay(startDelay);
        return this;
    }
}
