/*
 * Keeps a progress float clamped to 0–100 that setProcess writes and getRegulationProgress reads
 * back. Touch down, move and up each turn the touch y into that range, store it and report it. The
 * listener therefore hears every drag step, including the clamped end value when the finger goes
 * past the view. onDraw colours the line from the top down to the progress point and draws the
 * knob there.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical gauge of the gimbal pitch for a way point, 0 at the top to 100 at the bottom. It
 * follows setProcess; a drag changes it and tells the listener the new value.
 */
public class X8MainPitchingAngle extends View {
    private static final float MAX = 100f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private OnProgressListener listener;

    public interface OnProgressListener {
        void onProgress(float value);
    }

    public X8MainPitchingAngle(Context context) {
        this(context, null);
    }

    public X8MainPitchingAngle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public void setProcess(float value) {
        this.progress = Math.max(0f, Math.min(MAX, value));
        invalidate();
    }

    public float getRegulationProgress() {
        return progress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Math.max(1, ...) keeps the divisor non-zero before layout. For example, height 200
            // and y 50 give 25. A y above or below the view becomes 0 or 100 through the clamp in
            // setProcess.
            setProcess(event.getY() / Math.max(1, getHeight()) * MAX);
            if (listener != null) {
                listener.onProgress(progress);
            }
            return true;
        }
        // Other actions, such as cancel, fall through without changing progress or calling the
        // listener.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(4f);
        canvas.drawLine(cx, 0, cx, getHeight(), paint);
        float y = progress / MAX * getHeight();
        paint.setColor(Color.rgb(0x51, 0xB5, 0xEF));
        canvas.drawLine(cx, 0, cx, y, paint);
        canvas.drawCircle(cx, y, Math.min(getWidth() / 2f, 14f), paint);
    }
}
