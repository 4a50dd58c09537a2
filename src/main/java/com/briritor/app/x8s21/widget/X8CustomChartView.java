/*
 * Plots the curve from output for the current EXP value and lets a vertical drag change that
 * value. On down, the start Y and the value are recorded; each move sets a new value from the drag
 * distance, redraws and calls onChartValueChanged; up calls onChartSeek. setCurValue clamps to
 * 10..100 but does not redraw, so refresh must follow to show the change; refresh only
 * invalidates, whatever animate is.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stick EXP curve: stick position (-1 to 1) against output for an EXP value of 10 to 100 (100 is
 * linear, lower values soften the centre). Dragging up or down changes the value: the listener
 * hears each change and, on release, the value to apply.
 */
public class X8CustomChartView extends View {
    private static final double MIN = 10;
    private static final double MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path curve = new Path();
    /**
     * Starts at 100, which draws the straight line.
     */
    private double curValue = MAX;
    /**
     * When false, onTouchEvent returns false, so drags neither change the value nor reach the
     * listener.
     */
    private boolean enable = true;
    private float downY;
    private double downValue;
    private ChartSeekListener listener;

    public interface ChartSeekListener {
        void onChartValueChanged(int viewId, double value);

        void onChartSeek(int viewId, double value);
    }

    public X8CustomChartView(Context context) {
        this(context, null);
    }

    public X8CustomChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(ChartSeekListener listener) {
        this.listener = listener;
    }

    public void setCurValue(double value) {
        this.curValue = Math.max(MIN, Math.min(MAX, value));
    }

    public double getCurValue() {
        return curValue;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Redraws the curve for the current value. */
    public void refresh(boolean animate) {
        invalidate();
    }

    /** Output (-1 to 1) for a stick position x (-1 to 1). */
    static double output(double x, double value) {
        // k is the weight of the cubic term: 0 at value 100, where output equals x, and 0.9 at
        // value 10.
        double k = 1 - value / MAX;
        // Output is x*((1-k)+k*x*x), so -1, 0 and 1 map to themselves for any value; at value 10
        // and x 0.5 the result is 0.5*(0.1+0.225) = 0.1625.
        return x * ((1 - k) + k * x * x);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // The new value is taken relative to the press, so it depends only on the drag
                // distance and not on where the finger started.
                downValue = curValue;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up by the full view height adds 90: with height 300, a start value of
                // 50 and the finger 150 px higher, the result is round(50 + 0.5 * 90) = 95, then
                // clamped to 10..100; Math.max avoids dividing by a zero height.
                setCurValue(Math.round(downValue + (downY - event.getY()) / Math.max(1, getHeight()) * (MAX - MIN)));
                invalidate();
                if (listener != null) {
                    listener.onChartValueChanged(getId(), curValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onChartSeek(getId(), curValue);
                }
                return true;
            default:
                // Other actions, such as cancel, go to View's default handling and send no seek
                // report.
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, w - 1, h - 1, paint);
        canvas.drawLine(0, h / 2f, w, h / 2f, paint);
        canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
        curve.reset();
        // Takes 41 samples at x steps of 0.05 from -1 to 1.
        for (int i = 0; i <= 40; i++) {
            double x = -1 + i / 20.0;
            float px = (float) ((x + 1) / 2 * w);
            // Output 1 maps to the top of the view and -1 to the bottom.
            float py = (float) ((1 - output(x, curValue)) / 2 * h);
            if (i == 0) {
                curve.moveTo(px, py);
            } else {
                curve.lineTo(px, py);
            }
        }
        paint.setStrokeWidth(3f);
        paint.setColor(Color.rgb(0x51, 0xB5, 0xEF));
        canvas.drawPath(curve, paint);
    }
}
