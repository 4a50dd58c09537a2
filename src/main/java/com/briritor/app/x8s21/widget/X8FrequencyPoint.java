/*
 * Draws a quality bar from a single percent. setPercent clamps the value and asks for a redraw.
 * onDraw paints a dark-grey track across the whole view, then lays a coloured fill over it whose
 * width is that share of the view width.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Quality of the chosen frequency point as a bar filled to the given percent (0-100).
 */
public class X8FrequencyPoint extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percent;

    public X8FrequencyPoint(Context context) {
        this(context, null);
    }

    public X8FrequencyPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // The colour bands are: below 30 is red, 30 to 59 is yellow, and 60 or more is green. For
        // example, 45 draws yellow and 60 draws green.
        paint.setColor(percent < 30 ? Color.RED : percent < 60 ? Color.YELLOW : Color.GREEN);
        canvas.drawRect(0, 0, getWidth() * percent / 100f, getHeight(), paint);
    }
}
