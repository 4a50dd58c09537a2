package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial around the pilot: the top is where the phone points (view angle). A dot on the rim shows
 * the direction of the aircraft, a line from the centre the aircraft's heading; both are bearings
 * in degrees from north, drawn relative to the view angle.
 */
public class PlaneAngleSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float viewAngle;
    private int planeOrientation;
    private int headOrientation;

    public PlaneAngleSeekBar(Context context) {
        this(context, null);
    }

    public PlaneAngleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAngle(float viewAngle) {
        this.viewAngle = viewAngle;
        invalidate();
    }

    public void setPlaneOrientation(int angle) {
        this.planeOrientation = angle;
        invalidate();
    }

    public void setHeadOrientation(int angle) {
        this.headOrientation = angle;
        invalidate();
    }

    /**
     * The bearing (0-360 degrees from north, clockwise) of an offset given as east and north
     * components.
     */
    public double computeAngle(double east, double north) {
        double angle = Math.toDegrees(Math.atan2(east, north));
        return angle < 0 ? angle + 360 : angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f - 6;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, paint);
        double plane = Math.toRadians(planeOrientation - viewAngle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x51, 0xB5, 0xEF));
        canvas.drawCircle(cx + (float) (r * Math.sin(plane)), cy - (float) (r * Math.cos(plane)), 6, paint);
        double head = Math.toRadians(headOrientation - viewAngle);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(3f);
        canvas.drawLine(cx, cy, cx + (float) (r * 0.7 * Math.sin(head)), cy - (float) (r * 0.7 * Math.cos(head)), paint);
    }
}
