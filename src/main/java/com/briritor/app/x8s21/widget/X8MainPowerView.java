/*
 * Draws a battery icon from one clamped percent. onDraw sizes an outline from the view height and
 * width, fills it in a colour chosen by level, and writes the percent text to its right.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery icon with the percent (0-100): an outline, a fill to the level and the number beside.
 */
public class X8MainPowerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int percent;

    public X8MainPowerView(Context context) {
        this(context, null);
    }

    public X8MainPowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The icon is the smaller of half the view width and twice the height, which leaves room
        // for the text. For example, a 300 × 40 view gives min(150, 80) = 80.
        float w = Math.min(getWidth() / 2f, h * 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
        rect.set(1, h / 4f, w, h * 3 / 4f);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(percent < 15 ? Color.RED : percent < 30 ? Color.YELLOW : Color.GREEN);
        // The fill sits 2 pixels inside the outline. Its length scales w - 5, so 100 percent ends
        // at w - 2.
        canvas.drawRect(3, h / 4f + 2, 3 + (w - 5) * percent / 100f, h * 3 / 4f - 2, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h / 2f);
        canvas.drawText(percent + "%", w + 6, h * 0.7f, paint);
    }
}
