/*
 * Shows a loading icon that spins in place, with a hint text, and tracks the spin in loadingState.
 * Each constructor inflates the layout and then builds the rotation animator. After that,
 * togglePlayPause cycles stopped, running and paused, and stopAnimation returns the view to
 * stopped from any state.
 */
package com.briritor.app.x8s21.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

public class X8AiAutoPhotoLoadingView extends RelativeLayout {
    // 1 = running, 2 = paused, 3 = stopped
    public int loadingState;
    private TextView hintText;
    private ImageView loadingIcon;
    private ObjectAnimator rotationAnimator;

    public X8AiAutoPhotoLoadingView(Context context) {
        super(context);
        initView();
    }

    public X8AiAutoPhotoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public X8AiAutoPhotoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Spins the icon from 0 to 360 degrees every 1.5 seconds at constant speed, forever: repeat
     * count -1 is infinite and mode 1 restarts each turn at 0. It must run after loadingIcon is
     * looked up, because the animator targets it.
     */
    private void initAnimator() {
        this.loadingState = 3;
        this.rotationAnimator = ObjectAnimator.ofFloat(this.loadingIcon, "rotation", new float[]{0.0F, 360.0F});
        this.rotationAnimator.setDuration(1500L);
        this.rotationAnimator.setInterpolator(new LinearInterpolator());
        this.rotationAnimator.setRepeatCount(-1);
        this.rotationAnimator.setRepeatMode(1);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.x8s21_ai_auto_photo_loading_layout, this, true);
        this.loadingIcon = (ImageView) findViewById(R.id.img_loading);
        this.hintText = (TextView) findViewById(R.id.x8_tv_loading_hint);
        initAnimator();
    }

    /**
     * Stopped starts the spin, paused resumes where it halted, and running pauses, so repeated
     * calls go 3, 1, 2, 1, 2. Any other state value changes nothing.
     */
    public void togglePlayPause() {
        if (this.loadingState == 3) {
            this.rotationAnimator.start();
            this.loadingState = 1;
        } else if (this.loadingState == 2) {
            this.rotationAnimator.resume();
            this.loadingState = 1;
        } else if (this.loadingState == 1) {
            this.rotationAnimator.pause();
            this.loadingState = 2;
        }
    }

    /**
     * Afterwards the next toggle uses start rather than resume.
     */
    public void stopAnimation() {
        this.rotationAnimator.end();
        this.loadingState = 3;
    }

    public void setX8TvLoadingHint(String hint) {
        this.hintText.setText(hint);
    }
}
