/*
 * Draws a camera framing overlay: two horizontal and two vertical lines that split the view into
 * thirds. Type 1 adds both diagonals, plus centre lines when AppConfig enables them. Any other
 * type draws a small cross at the centre instead. The line positions come from the size stored in
 * onSizeChanged, so every value is 0 until the first layout pass.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.app.x8s21.R;

import app.locale.AppConfig;

public class X8Camera9GridView extends View {
    private int cellHeight;
    private int cellWidth;
    private float gridWidth;
    private float gridHeight;
    private Paint paint;
    /**
     * The default of 2 draws the centre cross rather than the diagonals.
     */
    private int type = 2;

    public X8Camera9GridView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white_100));
        // An alpha of 153 out of 255 makes the white lines about 60% opaque.
        paint.setAlpha(153);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cell sizes are truncated to int. A height of 1000 puts the horizontal lines at y 333
        // and 666.
        canvas.drawLine(0, cellHeight, gridWidth, cellHeight, paint);
        canvas.drawLine(0, cellHeight * 2, gridWidth, cellHeight * 2, paint);
        canvas.drawLine(cellWidth, 0, cellWidth, gridHeight, paint);
        canvas.drawLine(cellWidth * 2, 0, cellWidth * 2, gridHeight, paint);
        if (type == 1) {
            canvas.drawLine(0, 0, gridWidth, gridHeight, paint);
            canvas.drawLine(gridWidth, 0, 0, gridHeight, paint);
            if (AppConfig.isShowCenterLines()) {
                canvas.drawLine(gridWidth / 2, 0, gridWidth / 2, gridHeight, paint);
                canvas.drawLine(0, gridHeight / 2, gridWidth, gridHeight / 2, paint);
            }

        } else {
            // Each arm of the cross reaches 20 px from the centre, so the cross is 40 px wide and
            // 40 px tall.
            canvas.drawLine((gridWidth / 2), gridHeight / 2 - 20, gridWidth / 2, gridHeight / 2 + 20, paint);
            canvas.drawLine(gridWidth / 2 - 20, gridHeight / 2, gridWidth / 2 + 20, gridHeight / 2, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the grid only when the size actually changes. The cell sizes are a third of
        // each dimension.
        if (w != oldw || h != oldh) {
            gridWidth = w;
            gridHeight = h;
            cellWidth = (int) (gridWidth / 3f);
            cellHeight = (int) (gridHeight / 3f);
        }
    }

    public X8Camera9GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public X8Camera9GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * postInvalidate can be called off the UI thread, so the type can be switched from a
     * background callback and the grid redraws.
     */
    public void setType(int type) {
        this.type = type;
        postInvalidate();
    }

    public int getType() {
        return type;
    }
}
