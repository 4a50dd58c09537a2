/*
 * Plays an AnimationEffect on a view with settings gathered by Builder. playOn stores the target,
 * copies every builder field into a new AnimationPlayer and calls its animate. animate sets the
 * effect up on the target, places the pivot, pushes duration, repeat, interpolator and start delay
 * onto the effect, attaches the listeners and starts it. The effect and view come back wrapped in
 * an AnimationResult. The listener list is shared by reference between builder and player.
 */
package app.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationPlayer {

    private AnimationEffect animator;

    private long duration;

    private long startDelay;

    private boolean repeat;

    private int repeatCount;

    private int repeatMode;

    private Interpolator interpolator;

    private float pivotX;

    private float pivotY;

    private List<Animator.AnimatorListener> listeners;

    private View target;

    private AnimationEffect animate() {

        // setup must run first so the effect's animators exist before playAnimators copies the
        // repeat settings onto them.
        animator.setup(target);
        // pivotX
        if (pivotX == Float.MAX_VALUE) {
            // Float.MAX_VALUE is the builder's unset marker and centers the pivot on the measured
            // size, so a width of 200 gives pivotX 100; before measuring the width is 0, so the
            // pivot is 0.
            ViewCompat.setPivotX(target, target.getMeasuredWidth() / 2f);
        } else {
            target.setPivotX(pivotX);
        }

        // pivotY
        if (pivotY == Float.MAX_VALUE) {
            // Same rule vertically: a measured height of 80 gives pivotY 40.
            ViewCompat.setPivotY(target, target.getMeasuredHeight() / 2f);
        } else {
            target.setPivotY(pivotY);
        }

        animator
                .setDuration(duration)
                .setRepeatCount(repeatCount)
                .setRepeatMode(repeatMode)
                .setInterpolator(interpolator)
                .setStartDelay(startDelay);

        // Listeners are added to the effect's own AnimatorSet each time animate runs.
        if (listeners.size() > 0) {
            for (Animator.AnimatorListener listener : listeners) {
                animator.addListener(listener);
            }
        }

        animator.animate();

        return animator;
    }

    public static Builder createBuilder(AnimationEffect animoImpl) {
        return new Builder(animoImpl);
    }

    private AnimationPlayer(Builder builder) {
        this.animator = builder.animator;

        this.duration = builder.duration;

        this.startDelay = builder.startDelay;

        this.repeat = builder.repeat;

        this.repeatCount = builder.repeatCount;

        this.repeatMode = builder.repeatMode;

        this.interpolator = builder.interpolator;

        this.pivotX = builder.pivotX;

        this.pivotY = builder.pivotY;

        this.listeners = builder.listeners;

        this.target = builder.target;
    }

    public static final class Builder {

        private AnimationEffect animator;

        private long duration;

        private long startDelay;

        private boolean repeat;

        private int repeatCount;

        private int repeatMode;

        private float pivotX;

        private float pivotY;

        private Interpolator interpolator;

        private List<Animator.AnimatorListener> listeners;

        private View target;

        /**
         * Defaults are 1000 ms, no start delay, no repeat, restart mode, no interpolator and an
         * unset pivot marked by Float.MAX_VALUE.
         */
        public Builder(AnimationEffect animator) {
            this.listeners = new ArrayList<>();
            this.duration = 1000;
            this.startDelay = 0;
            this.repeat = false;
            this.pivotX = Float.MAX_VALUE;
            this.pivotY = Float.MAX_VALUE;
            this.repeatCount = 0;
            this.repeatMode = ValueAnimator.RESTART;

            this.animator = animator;
        }

        public Builder setPivot(float pivotX, float pivotY) {
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Each call builds a fresh player from the builder's current fields and starts the
         * animation at once.
         */
        public AnimationResult playOn(View target) {
            this.target = target;
            AnimationPlayer player = new AnimationPlayer(this);
            return new AnimationResult(player.animate(), this.target);
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /**
         * -1 means endless (ValueAnimator.INFINITE) and 0 or more is the number of extra runs, so
         * 2 plays the effect three times; values below -1 throw.
         */
        public Builder setRepeat(int repeatCount) {
            if (repeatCount < -1) {
                throw new RuntimeException("Can not be less than -1, -1 is infinite loop");
            }

            this.repeat = repeatCount != 0;
            this.repeatCount = repeatCount;
            return this;
        }

        public Builder addListener(Animator.AnimatorListener listener) {
            listeners.add(listener);
            return this;
        }
    }

    public static final class AnimationResult {

        private AnimationEffect animator;

        private View view;

        private AnimationResult(AnimationEffect animator, View view) {
            this.view = view;
            this.animator = animator;
        }
    }
}
