/*
 * Holds a value clamped to -3..3 and draws each third of a unit as a tick placed relative to it,
 * so a change in value scrolls the scale under the fixed centre line. A drag remembers the down x
 * and the value at that moment and offsets from them, so moves never pile up rounding. Release or
 * cancel snaps the value and reports it. setEnable blocks touches and dims the view; it is
 * separate from View.setEnabled.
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
 * Exposure ruler from -3.0 to +3.0 in thirds: ticks scroll under a fixed centre mark. A drag
 * moves the scale; on release it snaps to the nearest third and reports the value rounded to one
 * decimal (e.g. 0.7, -2.3).
 */
public class X8RulerView extends View {
    private static final float MIN = -3f;
    private static final float MAX = 3f;
    private static final int STEPS_PER_UNIT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;
    private float downX;
    private float downValue;
    private boolean enable = true;
    private RulerListener rulerListener;

    public interface RulerListener {
        void onValueChanged(float value);
    }

    public X8RulerView(Context context) {
        this(context, null);
    }

    public X8RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRulerListener(RulerListener listener) {
        this.rulerListener = listener;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        setAlpha(enable ? 1f : 0.4f);
    }

    public void setCurScaleValue(float value) {
        this.value = Math.max(MIN, Math.min(MAX, value));
        invalidate();
    }

    private float tickSpacing() {
        // Twelve gaps across the width means four units, ±2 around the centre, are visible at
        // once.
        return getWidth() / 12f;
    }

    static float snap(float value) {
        // Rounds to the nearest third, then to one decimal. For example, 0.8 gives thirds 2, then
        // 0.667, then 0.7. And -2.2 gives -6.6, which rounds to -7, then -2.333, then -2.3.
        float thirds = Math.round(value * STEPS_PER_UNIT);
        return Math.round(thirds / STEPS_PER_UNIT * 10f) / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downValue = value;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right lowers the value, and one tick spacing of finger travel is one
                // third. For example, with spacing 30, moving 90 pixels right from 1.0 gives 0.0.
                setCurScaleValue(downValue - (event.getX() - downX) / tickSpacing() / STEPS_PER_UNIT);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The snapped value is reported even when it equals the value before the drag.
                setCurScaleValue(snap(value));
                if (rulerListener != null) {
                    rulerListener.onValueChanged(value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = tickSpacing();
        float centre = getWidth() / 2f;
        float h = getHeight();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        paint.setTextSize(h / 4f);
        // i counts thirds from -9 to 9. Ticks that fall outside the view are skipped.
        for (int i = Math.round(MIN * STEPS_PER_UNIT); i <= Math.round(MAX * STEPS_PER_UNIT); i++) {
            float x = centre + (i - value * STEPS_PER_UNIT) * spacing;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            boolean major = i % STEPS_PER_UNIT == 0;
            canvas.drawLine(x, h, x, major ? h / 2f : h * 0.7f, paint);
            if (major) {
                // Major ticks are multiples of 3, so the integer division gives whole-unit labels
                // from -3 to 3.
                canvas.drawText(String.valueOf(i / STEPS_PER_UNIT), x, h / 2f - 4, paint);
            }
        }
        paint.setColor(Color.rgb(0x51, 0xB5, 0xEF));
        paint.setStrokeWidth(4f);
        canvas.drawLine(centre, h * 0.3f, centre, h, paint);
    }
}
