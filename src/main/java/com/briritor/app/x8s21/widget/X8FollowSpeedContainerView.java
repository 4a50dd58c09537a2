package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DistanceFormatter;

/**
 * Speed of an AI flight, in tenths of m/s: minus, the speed and plus. A minus or plus tap steps
 * the speed within its range and hands the new speed to the listener to send.
 */
public class X8FollowSpeedContainerView extends LinearLayout {
    private final TextView speedText;
    private int minSpeed = 0;
    private int maxSpeed = 100;
    private int step = 10;
    private int speed;
    private OnSendSpeedListener listener;

    public interface OnSendSpeedListener {
        void onSendSpeed(int speed);
    }

    public X8FollowSpeedContainerView(Context context) {
        this(context, null);
    }

    public X8FollowSpeedContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView minus = label(context, "-");
        minus.setOnClickListener(v -> change(-step));
        addView(minus);
        speedText = label(context, "");
        addView(speedText);
        TextView plus = label(context, "+");
        plus.setOnClickListener(v -> change(step));
        addView(plus);
        refreshSpeed();
    }

    private static TextView label(Context context, String s) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(20, 8, 20, 8);
        return view;
    }

    public void setOnSendSpeedListener(OnSendSpeedListener listener) {
        this.listener = listener;
    }

    /** The largest speed, the step of one tap and the smallest speed. */
    public void setSpeedRange(int max, int step, int min) {
        this.maxSpeed = max;
        this.step = Math.max(1, step);
        this.minSpeed = min;
        setSpeed2(speed);
    }

    public void setSpeed(int speed) {
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
        refreshSpeed();
    }

    public void setSpeed2(int speed) {
        setSpeed(speed);
    }

    public void clearSpeed() {
        setSpeed(minSpeed);
    }

    /** Shows the speed again, e.g. after the unit setting changed. */
    public void refreshSpeed() {
        DistanceFormatter.refresh();
        speedText.setText(DistanceFormatter.formatSpeed(speed / 10f, 1, true));
    }

    private void change(int delta) {
        int before = speed;
        setSpeed(speed + delta);
        if (speed != before && listener != null) {
            listener.onSendSpeed(speed);
        }
    }
}
