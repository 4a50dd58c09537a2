/*
 * Draws a horizontal row of indicators, one image per entry in indicatorStates, with true entries
 * in the focus drawable. updateIndicators rebuilds every child image from a new state array, and
 * setSelected makes one indicator or the whole row blink. Rebuilding drops the old children and
 * their blink, so setSelected must follow updateIndicators.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briritor.app.x8s21.R;

public class X8AircrftCalibrationIndicatorView extends LinearLayout {
    /**
     * The bounds checks in updateIndicators and setSelected assume indices 0 to 5.
     */
    private boolean[] indicatorStates = {false, false, false, false, false, false};
    private int selectedIndex = 0;
    private Context context;
    private LinearLayout indicatorContainer;

    public X8AircrftCalibrationIndicatorView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public X8AircrftCalibrationIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Gravity 16 is Gravity.CENTER_VERTICAL.
        LayoutInflater.from(context).inflate(R.layout.x8s21_aircraft_calibration_indcator_layout, this);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(16);
        this.indicatorContainer = (LinearLayout) findViewById(R.id.ll_aircrft_calibration_indicator);
        addIndicatorViews();
    }

    /**
     * Fades from full to 20% opacity and back, each half taking 500 ms, forever: -1 is infinite
     * and mode 2 reverses. A null view, such as a missing child, is skipped.
     */
    private void startBlink(View view) {
        if (view != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(-1);
            alphaAnimation.setRepeatMode(2);
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * Appends without removing existing children, so callers clear the container first, as
     * updateIndicators does.
     */
    public void addIndicatorViews() {
        for (int i = 0; i < this.indicatorStates.length; i++) {
            ImageView imageView = new ImageView(this.context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
            imageView.setPadding(20, 0, 20, 0);
            if (this.indicatorStates[i]) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.x8_aircraft_calibration_indcator_focus));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.x8_aircraft_calibration_indcator_normal));
            }
            this.indicatorContainer.addView(imageView);
        }
    }

    /**
     * Keeps the caller's array and sets its newIndex entry true, so the caller sees that change.
     * An index outside 0 to 5 only rebuilds the row.
     */
    public void updateIndicators(boolean[] indicators, int newIndex) {
        this.indicatorStates = indicators;
        if (newIndex >= 0 && newIndex <= 5) {
            indicators[newIndex] = true;
        }
        clearAnimations();
        this.indicatorContainer.removeAllViews();
        addIndicatorViews();
    }

    public void clearAnimations() {
        if (this.indicatorContainer != null) {
            this.indicatorContainer.clearAnimation();
            for (int i = 0; i < this.indicatorContainer.getChildCount(); i++) {
                this.indicatorContainer.getChildAt(i).clearAnimation();
            }
        }
    }

    // 0..5 blinks a single indicator, 6 blinks the whole row
    public void setSelected(int index) {
        // Any blink is cleared first, so a value outside 0 to 6, such as -1, just stops blinking.
        this.selectedIndex = index;
        clearAnimations();
        if (index >= 0 && index <= 5 && this.indicatorContainer != null) {
            startBlink(this.indicatorContainer.getChildAt(index));
        }
        if (index == 6 && this.indicatorContainer != null) {
            startBlink(this.indicatorContainer);
        }
    }
}
