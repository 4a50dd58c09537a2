/*
 * Stores the trim as an integer count of tenths clamped to ±50, so each step is exact and degrees
 * are derived only when read. Touch and drawing share the markerX mapping: a release compares its
 * x with the marker's x to pick the step direction. The listener is called only when the clamped
 * value really changed. onDraw puts the ticks and the marker on the same scale.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.flow.FloatCallback;

/**
 * Gimbal horizontal trim from -5.0 to +5.0 degrees in tenths: a scale with a marker. Tapping
 * left or right of the marker steps 0.1 degree that way and tells the listener the new angle.
 */
public class X8HorizontalTrimView extends View {
    private static final int MAX_TENTHS = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currValue;
    private FloatCallback listener;

    public X8HorizontalTrimView(Context context) {
        this(context, null);
    }

    public X8HorizontalTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(FloatCallback listener) {
        this.listener = listener;
    }

    /** The trim in tenths of a degree. */
    public void setCurrValue(int tenths) {
        this.currValue = Math.max(-MAX_TENTHS, Math.min(MAX_TENTHS, tenths));
        invalidate();
    }

    /** The trim in degrees. */
    public float getCurrValue() {
        return currValue / 10f;
    }

    private float markerX() {
        // Maps tenths to an x position: the centre plus a share of the half-width less an 8-pixel
        // margin. For example, width 200 and value 25 give 100 + 25 * 92 / 50 = 146, and ±50 lands
        // on the inset ends at 8 and 192.
        return getWidth() / 2f + currValue * (getWidth() / 2f - 8) / MAX_TENTHS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int before = currValue;
            // At ±50 the step is clamped away, so the value stays equal to before and the listener
            // below is skipped.
            setCurrValue(currValue + (event.getX() < markerX() ? -1 : 1));
            if (currValue != before && listener != null) {
                listener.onFloatValue(getCurrValue());
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        paint.setColor(isEnabled() ? Color.WHITE : Color.GRAY);
        paint.setStrokeWidth(2f);
        canvas.drawLine(8, h / 2f, getWidth() - 8, h / 2f, paint);
        // Draws one tick per whole degree (every 10 tenths), which is eleven ticks from -50 to 50,
        // placed with the same mapping as markerX.
        for (int i = -MAX_TENTHS; i <= MAX_TENTHS; i += 10) {
            float x = getWidth() / 2f + i * (getWidth() / 2f - 8) / MAX_TENTHS;
            canvas.drawLine(x, h / 2f - 8, x, h / 2f + 8, paint);
        }
        paint.setColor(Color.rgb(0x51, 0xB5, 0xEF));
        float x = markerX();
        canvas.drawCircle(x, h / 2f, Math.min(12f, h / 4f), paint);
        paint.setTextSize(h / 4f);
        canvas.drawText(String.valueOf(getCurrValue()), x, h / 4f, paint);
    }
}
