/*
 * Draws an attitude ball clipped to a circle on the view's smaller side. The circle is filled sky
 * blue, and a brown ground rectangle is drawn below a horizon that is shifted by the pitch and
 * turned by the roll. A white rim and a fixed centre line are drawn over it without rotation. Each
 * setter stores its angle and requests a redraw.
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
 * Attitude ball: sky above, ground below a horizon that rises and falls with the pitch (degrees,
 * -90 to 90) and tilts with the roll (degrees).
 */
public class BallProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private float pitch;
    private float roll;

    public BallProgress(Context context) {
        this(context, null);
    }

    public BallProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pitch in degrees. */
    public void setProgress(float pitch) {
        // Clamping to -90..90 keeps the horizon inside the ball: 90 puts it at the bottom edge,
        // -90 at the top.
        this.pitch = Math.max(-90f, Math.min(90f, pitch));
        invalidate();
    }

    /** The roll in degrees. */
    public void setAngle(float roll) {
        this.roll = roll;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.save();
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(clip);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x51, 0xB5, 0xEF));
        canvas.drawCircle(cx, cy, r, paint);
        canvas.rotate(-roll, cx, cy);
        // With r 100 and pitch 45, the horizon lies 50 px below the centre, so more sky shows.
        float horizon = cy + pitch / 90f * r;
        paint.setColor(Color.rgb(0x8B, 0x5A, 0x2B));
        // The rectangle reaches 2r to each side and downward, so after any rotation it still
        // covers the whole clipped circle below the horizon.
        canvas.drawRect(cx - 2 * r, horizon, cx + 2 * r, cy + 2 * r, paint);
        // Restoring drops both the clip and the rotation before the rim and the centre line are
        // drawn.
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r - 1, paint);
        canvas.drawLine(cx - r / 2f, cy, cx + r / 2f, cy, paint);
    }
}
