/*
 * Draws a white outlined box and fills it from the bottom up to the stored power percentage. The
 * fill colour is picked from the stored state. Each setter stores its value and requests a redraw.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One battery cell: a vertical gauge filled to the power (0-100) in the colour of its state
 * (0 normal, 1 and 3 warning, 2 and 4 error).
 */
public class X8BatteryView extends View {
    public static final int normalColor = Color.rgb(0x7E, 0xD3, 0x21);
    public static final int warningColor = Color.rgb(0xF5, 0xA6, 0x23);
    public static final int seriousColor = Color.rgb(0xFF, 0x45, 0x00);
    public static final int errorColor = Color.rgb(0xE0, 0x20, 0x20);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private int power;

    public X8BatteryView(Context context) {
        this(context, null);
    }

    public X8BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setPower(int power) {
        // Clamping to 0..100 keeps the fill inside the box.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    private int stateColor() {
        switch (state) {
            case 1:
            case 3:
                return warningColor;
            case 2:
            case 4:
                return errorColor;
            // Any other state, including negative values and values of 5 or more, gets the normal
            // colour.
            default:
                return normalColor;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
        // The outline is inset 1 px so that the 2 px stroke stays inside the view.
        canvas.drawRect(1, 1, w - 1, h - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(stateColor());
        // The fill sits 3 px inside the edges; with h 106 and power 50, its top is at 106 - 3 -
        // 100 * 0.5 = 53.
        canvas.drawRect(3, h - 3 - (h - 6) * power / 100f, w - 3, h - 3, paint);
    }
}
