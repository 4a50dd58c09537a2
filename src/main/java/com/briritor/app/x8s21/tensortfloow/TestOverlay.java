/*
 * A View that, on each draw, outlines the rectangle held in bounds with the highlight color; since
 * onDraw reads bounds fresh every time, replacing or changing it shows on the next draw.
 */
package com.briritor.app.x8s21.tensortfloow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 *  绘制矩形框的覆盖视图
 *
 */
@SuppressLint("WrongCall")
public class TestOverlay extends View {
    private final String tag= TestOverlay.class.getSimpleName();
    private   OverlayListener listener=null;

    private boolean locked = false;
    private boolean editable = false;

    private boolean visible = true;

    private int defaultColor = 0xFF0CD66D;
    private int highlightColor = 0xFFFF0000;

    private int left = 0;
    private int top = 0;
    private int right = 0;
    private int bottom = 0;

    private int offsetX = 0;
    private int offsetY = 0;

    private int lastX = 0;
    private int lastY = 0;

    private int touchSlop = 0;

    private int mode = 0;

    private List<RectF> rects = new ArrayList<>();


    /**
     * Package-visible so code in the same package can set the box; it starts as an empty rectangle
     * at the origin.
     */
    RectF bounds = new RectF();

    public TestOverlay(Context context) {
        super(context);


    }

    @Override
    protected void onDraw(Canvas canvas) {

        // bounds starts non-null, but other code in the package can replace it, so the draw is
        // guarded.
        if (bounds != null) {

            // A new Paint is built on every draw; STROKE outlines the box instead of covering the
            // content beneath it.
            Paint paint = new Paint();
                paint.setColor(highlightColor);

            paint.setStyle(Paint.Style.STROKE);

            canvas.drawRect(bounds.left, bounds.top, bounds.right,
                    bounds.bottom, paint);



        }
    }

    public interface OverlayListener{


    }
    public TestOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
