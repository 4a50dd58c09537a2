package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Remote controller replay: two stick boxes with the stick positions of a flight log, three key
 * lamps and the rocker mode name. Stick channels are raw values centred on 1024 (0-2048).
 */
public class RemotesimulatorView extends View {
    private static final float CENTRE = 1024f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] channels = {1024, 1024, 1024, 1024};
    private final boolean[] keys = new boolean[3];
    private String rockerModeName = "";

    public RemotesimulatorView(Context context) {
        this(context, null);
    }

    public RemotesimulatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left stick: x from the first, y from the second channel; right stick: x from the third, y
     * from the fourth. The flags light the key lamps.
     */
    public void setStickValues(int leftX, int leftY, int rightX, int rightY, boolean keyOne, boolean keyTwo, boolean keyFour) {
        channels[0] = leftX;
        channels[1] = leftY;
        channels[2] = rightX;
        channels[3] = rightY;
        keys[0] = keyOne;
        keys[1] = keyTwo;
        keys[2] = keyFour;
        invalidate();
    }

    public void setRockerModeName(String name) {
        this.rockerModeName = name == null ? "" : name;
        invalidate();
    }

    /** Sticks back to the centre, lamps off. */
    public void reset() {
        for (int i = 0; i < channels.length; i++) {
            channels[i] = (int) CENTRE;
        }
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
        }
        invalidate();
    }

    private static float unit(int value) {
        return Math.max(-1f, Math.min(1f, (value - CENTRE) / CENTRE));
    }

    private void drawStick(Canvas canvas, float cx, float cy, float half, int x, int y) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        canvas.drawLine(cx, cy - half, cx, cy + half, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x51, 0xB5, 0xEF));
        canvas.drawCircle(cx + unit(x) * half, cy - unit(y) * half, half / 6f, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float half = Math.min(w / 5f, h / 2.8f);
        paint.setStrokeWidth(2f);
        drawStick(canvas, w / 4f, h / 2f, half, channels[0], channels[1]);
        drawStick(canvas, w * 3 / 4f, h / 2f, half, channels[2], channels[3]);
        for (int i = 0; i < keys.length; i++) {
            paint.setColor(keys[i] ? Color.GREEN : Color.DKGRAY);
            canvas.drawCircle(w / 2f, h / 4f + i * h / 4f, Math.min(10f, h / 12f), paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12f, h / 10f));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(rockerModeName, w / 2f, h - 4, paint);
    }
}
