/*
 * Draws a compass needle made of a red triangle pointing up from the centre and a white one
 * pointing down. Both are rotated by minus the stored heading, so the red tip points north;
 * setNorthAngle stores the heading and redraws.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compass needle: points north given the phone's heading (degrees from north, clockwise).
 */
public class DeviceNorthView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needle = new Path();
    private float heading;

    public DeviceNorthView(Context context) {
        this(context, null);
    }

    public DeviceNorthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNorthAngle(float heading) {
        this.heading = heading;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.save();
        // Rotating by the negative heading turns the needle against the phone: with the phone
        // facing 90 (east), the red tip turns 90 degrees counter-clockwise, to the left side of
        // the screen.
        canvas.rotate(-heading, cx, cy);
        needle.reset();
        // Each triangle runs r from the centre to its tip, and its base spans r/3 to each side of
        // the centre.
        needle.moveTo(cx, cy - r);
        needle.lineTo(cx + r / 3f, cy);
        needle.lineTo(cx - r / 3f, cy);
        needle.close();
        paint.setColor(Color.RED);
        canvas.drawPath(needle, paint);
        needle.reset();
        needle.moveTo(cx, cy + r);
        needle.lineTo(cx + r / 3f, cy);
        needle.lineTo(cx - r / 3f, cy);
        needle.close();
        paint.setColor(Color.WHITE);
        canvas.drawPath(needle, paint);
        canvas.restore();
    }
}
