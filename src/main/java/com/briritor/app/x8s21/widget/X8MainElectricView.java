package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Aircraft battery strip on the main screen: filled from the left to the percent (0-100), green,
 * yellow below 30 and red below 15.
 */
public class X8MainElectricView extends View {
    private final Paint paint = new Paint();
    private int percent;

    public X8MainElectricView(Context context) {
        this(context, null);
    }

    public X8MainElectricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(percent < 15 ? Color.RED : percent < 30 ? Color.YELLOW : Color.GREEN);
        canvas.drawRect(0, 0, getWidth() * percent / 100f, getHeight(), paint);
    }
}
