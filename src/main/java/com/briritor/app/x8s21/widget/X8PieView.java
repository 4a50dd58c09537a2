/*
 * setData stores the value and title arrays and asks for a redraw. onDraw sums the values and
 * draws nothing when the sum is zero. Otherwise it draws the slices clockwise from the top inside
 * a square on the left. Each slice gets a matching colour swatch and a "title value" legend row to
 * the right of the pie.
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
 * Pie chart: one slice per value, sized by its share of the total, with its title in a legend
 * on the right.
 */
public class X8PieView extends View {
    private static final int[] COLORS = {Color.rgb(0x51, 0xB5, 0xEF), Color.rgb(0xF5, 0xA6, 0x23), Color.rgb(0x7E, 0xD3, 0x21), Color.GRAY};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] values = new int[0];
    private String[] titles = new String[0];

    public X8PieView(Context context) {
        this(context, null);
    }

    public X8PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int[] values, String[] titles) {
        this.values = values;
        this.titles = titles;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = 0;
        for (int v : values) {
            total += v;
        }
        if (total == 0) {
            return;
        }
        // The pie's diameter is the smaller of half the width and the full height, and it is
        // centred vertically. For example, a 400 × 150 view gives 150.
        float size = Math.min(getWidth() / 2f, getHeight());
        oval.set(0, (getHeight() - size) / 2f, size, (getHeight() + size) / 2f);
        float start = -90f;
        paint.setTextSize(Math.max(12f, size / 10f));
        for (int i = 0; i < values.length; i++) {
            // Each sweep is the value's share of 360 degrees. For example, values 1 and 3 give 90
            // and 270.
            float sweep = 360f * values[i] / total;
            // Colours repeat after four slices.
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
            float y = oval.top + (i + 1) * paint.getTextSize() * 1.5f;
            canvas.drawRect(size + 16, y - paint.getTextSize() * 0.8f, size + 16 + paint.getTextSize() * 0.8f, y, paint);
            paint.setColor(Color.WHITE);
            // Missing titles show as empty, so more values than titles still draw.
            String title = i < titles.length ? titles[i] : "";
            canvas.drawText(title + " " + values[i], size + 24 + paint.getTextSize(), y, paint);
        }
    }
}
